/*
 * Shows the current account's profile screen: user name, nickname, score figures, a head picture
 * and a five-tab ViewPager whose selected tab decides whether the logout or jifenxiangqing layout
 * is visible. The account is read through DataOperator once in onCreateView and kept in a field
 * that the picture flow later relies on. Nickname edits are written to Realm first and then sent
 * through NetUtil on a background thread. A new head picture goes from camera or gallery to a
 * square crop and then to a multipart OkHttp upload. Logout sends the token and, on a zero ret,
 * marks the stored account state 0 and opens LoginActivity; both background results reach the UI
 * as Handler messages carrying a ret value.
 */
package com.valdaria.sinology.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.adapter.MyPageAdapter;
import com.valdaria.sinology.widget.BottomPopupOption;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.DataOperator;
import util.LogUtils;

public class MyFragment extends BaseFragment {

    private static final String TAG = MyFragment.class.getName();
    /**
     * Built anew on each head-picture tap in selectPicType; cameraList and photoList dismiss it
     * before launching, so they expect it to have been created by then.
     */
    public BottomPopupOption bottomPopupOption;
    private LinearLayout logoutLayout;
    private Button logoutButton;
    private LinearLayout jifenxiangqingLayout;
    private Button jifenxiangqingButton;
    private ViewPager mViewPager;
    private UnderlinePageIndicator mPagerTab;
    private TextView mIntegral;
    private TextView mHistory;
    private TextView mCollect;
    private TextView mOption;
    private TextView mShare;
    private TextView mUserName;
    private TextView mBestScore, mStudyCount, mTotalIntegral, mTaskIndex;
    private EditText mNickname;
    private ImageView mEditNinameBtn;
    /**
     * True while the nickname field is editable; the edit button, the focus listener and the save
     * branch set it, and it decides which branch the next button tap takes.
     */
    private boolean isEdit;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the three
     * values must stay distinct. CROPCODE is also handed to the crop library so its result arrives
     * under the same code.
     */
    private final int PHOTOLISTCODE = 1;
    private final int CAMERACODE = 2;
    private final int CROPCODE = 3;
    private ImageView circleImageView;
    private RelativeLayout changeHeadRelate;
    /**
     * Assigned once in onCreateView and may be null; cameraList, onActivityResult, beginCrop and
     * uploadUserload read it directly, building the picture path from getUser() and the upload
     * token from getToken(), so they expect it to be set.
     */
    SinologyAccount account;
    GradientDrawable gradientDrawable;

    /**
     * Filled by ButterKnife.bind in onCreateView; edit and save are swapped into the nickname
     * button to show whether the next tap starts editing or saves.
     */
    @BindDrawable(R.drawable.edit_nickname)
    Drawable edit;
    @BindDrawable(R.drawable.save)
    Drawable save;


    public MyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DataOperator.getCurrentAccount(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my, null);
        // Binds the edit and save drawable fields declared with BindDrawable, which the nickname
        // button listener swaps in.
        ButterKnife.bind(this, v);
        logoutLayout = (LinearLayout) v.findViewById(R.id.logount_layout);
        // Both action layouts start hidden; setTabBg shows at most one of them, and setTabBg(2)
        // below keeps both hidden for the starting tab.
        logoutLayout.setVisibility(View.GONE);
        logoutButton = (Button) v.findViewById(R.id.logout_button);
        jifenxiangqingLayout = (LinearLayout) v.findViewById(R.id.jifenxiangqiang_layout);
        jifenxiangqingLayout.setVisibility(View.GONE);
        jifenxiangqingButton = (Button) v.findViewById(R.id.jifenxiangqing_button);
        logoutButton.setOnClickListener(mOnClickListener);
        jifenxiangqingButton.setOnClickListener(mOnClickListener);

        mViewPager = (ViewPager) v.findViewById(R.id.my_view_pager);
        mPagerTab = (UnderlinePageIndicator) v.findViewById(R.id.my_indicator);
        mIntegral = (TextView) v.findViewById(R.id.tab_my_integral);
        mHistory = (TextView) v.findViewById(R.id.tab_my_history);
        mCollect = (TextView) v.findViewById(R.id.tab_my_collect);
        mOption = (TextView) v.findViewById(R.id.tab_my_option);
        mShare = (TextView) v.findViewById(R.id.tab_my_share);
        mIntegral.setOnClickListener(mOnClickListener);
        mHistory.setOnClickListener(mOnClickListener);
        mCollect.setOnClickListener(mOnClickListener);
        mOption.setOnClickListener(mOnClickListener);
        mShare.setOnClickListener(mOnClickListener);


        mUserName = (TextView) v.findViewById(R.id.my_user);
        mNickname = (EditText) v.findViewById(R.id.my_nickname);

        mBestScore = (TextView) v.findViewById(R.id.best_score);
        mStudyCount = (TextView) v.findViewById(R.id.study_count);
        mTotalIntegral = (TextView) v.findViewById(R.id.total_integral);
        mTaskIndex = (TextView) v.findViewById(R.id.task_index);
        mEditNinameBtn = (ImageView) v.findViewById(R.id.edit_nickname_btn);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        MyPageAdapter adapter = new MyPageAdapter(fm);
        mViewPager.setAdapter(adapter);
        mPagerTab.setViewPager(mViewPager);
        mPagerTab.setOnPageChangeListener(mOnPageChangeListener);
        // Page 2, the collect tab, is the starting page; setTabBg(2) is called directly so the tab
        // colours and action layouts match it from the start.
        mPagerTab.setCurrentItem(2);
        setTabBg(2);


        // Events
        mEditNinameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap makes the field editable, focuses it and opens the soft keyboard;
                // setting isEdit routes the next tap to the save branch.
                if (!isEdit) {
                    mNickname.setInputType(InputType.TYPE_CLASS_TEXT);
                    mNickname.setBackgroundColor(Color.WHITE);
                    mNickname.setBackground(v.getResources().getDrawable(R.drawable.shape_edit_text));
                    mNickname.setPadding(10, 0, 0, 0);
                    mNickname.setEnabled(true);
                    mNickname.setFocusable(true);
                    mNickname.requestFocus();
                    InputMethodManager manager = (InputMethodManager) mNickname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(mNickname, 0);
                    isEdit = true;
                    mEditNinameBtn.setImageDrawable(save);
                } else {
                     mEditNinameBtn.setImageDrawable(edit);
                    // Empty text only gets a toast: isEdit stays true and the field stays enabled,
                    // so the next tap comes back to this branch. A non-empty name is saved and the
                    // field is locked again with a transparent background and no padding.
                    if(TextUtils.isEmpty(mNickname.getText().toString())) {
                        Toast.makeText(getContext(),"昵称不能为空",Toast.LENGTH_SHORT).show();
                    } else {
                        // Save
                        saveNickName();
                        isEdit = false;
                        mNickname.setBackgroundColor(Color.TRANSPARENT);
                        mNickname.setPadding(0, 0, 0, 0);
                        mNickname.setEnabled(false);
                    }



                }
            }
        });

        mNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends editing the same way as a save but without calling
                // saveNickName; the TextWatcher below has already saved each non-empty change.
                if (!hasFocus) {
                    mNickname.setBackgroundColor(Color.TRANSPARENT);
                    mNickname.setPadding(0, 0, 0, 0);
                    mNickname.setEnabled(false);
                    isEdit = false;
                    mEditNinameBtn.setImageDrawable(edit);
                }
            }
        });

        // Every keystroke saves the nickname to the local store and starts a network update, each
        // trying up to three times. As on the save button, an empty field is not saved.
        mNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This also fires for programmatic setText calls, including the one in the init block
            // below.
            @Override
            public void afterTextChanged(Editable s) {
                // Save
                if (!TextUtils.isEmpty(s)) saveNickName();
            }
        });

        // Init
        account = DataOperator.getCurrentAccount(getContext());
        // With no stored account the labels keep their layout text and the nickname field stays as
        // inflated.
        if(account!=null) {
            Log.w("（************","21211用户的state="+account.getState());
            Log.w("（************","2121用户的state="+account.getState());
            Log.w("（************","121211用户的state="+account.getState());
            // State 2 shows the nickname as the headline name; any other state shows the user
            // field. The nickname field is filled in either case.
            if(account.getState()==2) {

                mUserName.setText(account.getNickname());
            }
            else {
                mUserName.setText(account.getUser());
            }
            // Because the TextWatcher is already attached, this setText runs afterTextChanged, so
            // a non-empty stored nickname is written back and sent to the server again each time
            // the view is created.
            mNickname.setText(account.getNickname());
            mBestScore.setText(account.getBestScore() + "分");
            mStudyCount.setText(account.getStudyCount() + "首");
            // The stored task index is shown one-based out of 24: an index of 0 shows "1/24关" and
            // 23 shows "24/24关".
            mTaskIndex.setText((account.getTaskIndex() + 1) + "/24关");
        }

        circleImageView = (ImageView) v.findViewById(R.id.cireimage);
        changeHeadRelate = (RelativeLayout) v.findViewById(R.id.changeHeadPic);
        changeHeadRelate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               selectPicType();
            }
        });
        // Restores the head picture location kept in the "head" shared preferences, if one is
        // stored.
        initHeadPic();


        return v;
    }

    /**
     * Writes the field's text into the stored account inside a Realm transaction, then passes the
     * same text and the account's token to setmNickname. With no current account nothing is
     * written or sent, but this DataOperator's Realm is still closed.
     */
    private void saveNickName() {
        DataOperator dataOperator = new DataOperator(getContext());

        SinologyAccount account = DataOperator.getCurrentAccount(getContext());
        if (account != null) {
            String t = account.getToken();
            dataOperator.getRealm().beginTransaction();
            account.setNickname(mNickname.getText().toString());
            dataOperator.getRealm().commitTransaction();
            setmNickname(mNickname.getText().toString(), t);
        }
        dataOperator.getRealm().close();
    }

    /*
    *
    * 此方法用于第一进入界面更换用户头像
    * */
    private void initHeadPic() {
        // An empty preference leaves the image view as the layout set it; otherwise Picasso loads
        // the stored location and falls back to touxiang_wo if loading fails.
        String headImg = getSharedPref(getContext(), "head", "headImg", "");//获取头像
        LogUtils.i(TAG, "headImg %s", headImg);
        if (!TextUtils.isEmpty(headImg)) {
            Picasso.with(getContext()).load(headImg).error(R.drawable.touxiang_wo).into(circleImageView);
        }
    }

    /*
    *
    * 此方法根据创建的头像文件的地址更换
    * */
    private void initHeadPic(File headImgFile) {
        // Loads from the given file, but only when a head picture location is already stored in
        // preferences; the stored value itself is not what gets loaded.
        String headImg = getSharedPref(getContext(), "head", "headImg", "");//获取头像
        if (!TextUtils.isEmpty(headImg)) {
            Picasso.with(getContext()).load(headImgFile).error(R.drawable.touxiang_wo).into(circleImageView);
        }
    }

    /**
     * Each call builds a new popup and stores it in bottomPopupOption; its listener dispatches on
     * the tapped button id to cameraList or photoList, and other ids are ignored.
     */
    public void selectPicType() {
        bottomPopupOption = new BottomPopupOption(getActivity(), "选择照片来源");
        bottomPopupOption.setOnClickListener1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_camera_list://照相
                        cameraList();
                        break;
                    case R.id.btn_photo_list://相册
                        photoList();
                        break;
                }
            }
        });
        bottomPopupOption.showPopupWindow(BottomPopupOption.SHOWPICTYPE);
    }

    //拍照
    private void cameraList() {
        Log.w("cameraList", "cameraList");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Log.w("照相图片地址=", OKUtil.getUserPicPath(account.getUser()));
        Log.w("照相图片地址=", OKUtil.getUserPicPath(account.getUser()));
        // The camera writes the full photo to a fixed file in the user's picture directory named
        // from the user name, for user "abc" that is "abcpic.jpg". The CAMERACODE branch of
        // onActivityResult rebuilds this same path, so both places must agree.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(OKUtil.getUserPicPath(account.getUser()), account.getUser() + "pic" + ".jpg")));
        bottomPopupOption.dismiss();
        startActivityForResult(intent, CAMERACODE);
    }


    //相册
    private void photoList() {
        Log.w("photoList", "photoList");
        // The gallery returns the chosen image's URI as the result intent's data, which the
        // PHOTOLISTCODE branch hands to beginCrop.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        bottomPopupOption.dismiss();
        startActivityForResult(intent, PHOTOLISTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("返回的 requestcode=", requestCode + "");
        Log.w("返回的 resultCode=", resultCode + "");
        // A cancelled or failed step reloads the stored head picture and shows a cancel toast.
        // Successful gallery and camera results both go to beginCrop, whose result returns here as
        // CROPCODE.
        switch (requestCode) {
            case PHOTOLISTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.w("获取的图片的信息", data.getData().getPath() + "");
                    beginCrop(data.getData());
                } else {
                    initHeadPic();
                    Toast.makeText(getActivity(), "已取消", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERACODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result is not read for a path; the file given as EXTRA_OUTPUT in
                    // cameraList is rebuilt from the user name instead.
                    beginCrop(Uri.fromFile(new File(OKUtil.getUserPicPath(account.getUser()), account.getUser() + "pic" + ".jpg")));

                } else {
                    initHeadPic();
                    Toast.makeText(getActivity(), "已取消", Toast.LENGTH_SHORT).show();
                }
                break;

            case CROPCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the cropped image straight from the crop output, uploads userPicFile,
                    // the cropped file set in beginCrop, and then deletes the full-size camera
                    // photo; the cropped file is kept.
                    circleImageView.setVisibility(View.VISIBLE);
                    circleImageView.setImageDrawable(Drawable.createFromPath(Crop.getOutput(data).getPath()));//将图片写入界面
                    File file = new File(OKUtil.getUserPicPath(account.getUser()), account.getUser() + "pic" + ".jpg");
                    uploadUserload();//上传图片
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    initHeadPic();
                    Toast.makeText(getActivity(), "已取消", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Set by beginCrop to the crop destination and read by uploadUserload; it stays null until a
     * crop has been started, so an upload depends on beginCrop having run first.
     */
    private File userPicFile = null;

    /*
    *
    * 此方法用于图片截取
    * */
    private void beginCrop(Uri source) {
        // The destination is a fixed cropped.jpg in the user's picture directory, so each crop
        // overwrites the previous one. asSquare with withMaxSize(150, 150) keeps the output square
        // and at most 150 by 150 pixels, and passing this fragment routes the result to its
        // onActivityResult under CROPCODE.
        Uri destination = Uri.fromFile(userPicFile = new File(OKUtil.getUserPicPath(account.getUser()), "cropped" + ".jpg"));
        Crop.of(source, destination).asSquare().withMaxSize(150, 150).start(getContext(), this, CROPCODE);
    }

    /*
        *
        * 此方法用于上传头像或者图片
    * */
    private void uploadUserload() {
        // Posts a multipart form with the cropped file as the "image" part and the account token
        // as "token". Only HTTP 200 with JSON ret 0 counts as success; another ret value or a
        // network failure posts ret -1, while a non-200 status or an unparseable body posts
        // nothing, so no toast appears.
        Request.Builder requestBuilder = new Request.Builder();
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", userPicFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), userPicFile))
                .addFormDataPart("token", account.getToken()).build();
        requestBuilder.url(NetUtil.UPLOADHTTPUSERPIC).post(multipartBody);
        Request request = requestBuilder.build();
        // Connect and write timeouts are 10 and 15 seconds; the read timeout is not set here, so
        // the library default applies.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();
        // One Message and Bundle are created up front and filled by whichever callback runs;
        // enqueue callbacks run on an OkHttp background thread, so the toast is shown through
        // uploadHandler instead of directly.
        Message sendMsg = new Message();
        Bundle data = new Bundle();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                data.putInt("ret", -1);
                data.putString("msg", "网络错误");
                sendMsg.setData(data);
                uploadHandler.sendMessage(sendMsg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
                    Log.i("onResponse", result);
                    if (result != null) {
                        try {
                            JSONObject resultJsonObject = new JSONObject(result);
                            if (resultJsonObject.getInt("ret") == 0) {

                                data.putInt("ret", 0);
                                data.putString("msg", "上传成功");
                                sendMsg.setData(data);
                                uploadHandler.sendMessage(sendMsg);
                            } else {
                                data.putInt("ret", -1);
                                data.putString("msg", "上传失败");
                                sendMsg.setData(data);
                                uploadHandler.sendMessage(sendMsg);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }





    /**
     * Sends the nickname update as a JSON object with keys "t" (the token) and "nickname" on a new
     * thread, so the caller returns at once.
     */
    void setmNickname(String nickname, String t) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("t", t);
            jo.put("nickname", nickname);

            // The JSON bytes get one byte before and one after: for a 30-byte body buf is 32
            // bytes, the body fills indices 1 to 30, and indices 0 and 31 are zero, since a new
            // Java array starts zeroed and the last byte is also set explicitly. getBytes uses the
            // platform default charset.
            byte[] b = jo.toString().getBytes();
            final byte[] buf = new byte[b.length + 2];
            System.arraycopy(b, 0, buf, 1, b.length);
            buf[buf.length - 1] = 0;

            new Thread() {
                public void run() {
                    // Up to three attempts, each with a fresh NetUtil. A reply that parses ends
                    // the thread whatever its ret; an unparseable reply goes straight to the next
                    // attempt, while a null reply waits two seconds first. No result is reported
                    // back to the UI.
                    for (int i = 0; i < 3; i++) {
                        NetUtil netUtil = new NetUtil(getActivity());
                        byte[] rep = netUtil.setNickname(buf);
                        if (rep != null) {
                            String s = new String(rep);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int ret = jsonObject.getInt("ret");
                                String msg = jsonObject.getString("msg");
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                        } else {
                            try {
                                sleep(2000, 0);
                            } catch (InterruptedException e) {
                            } finally {
                                netUtil.close();
                            }
                        }
                        netUtil.close();
                    }
                }
            }.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLogoutButton() {
        logoutLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenLogoutButton() {
        logoutLayout.setVisibility(View.GONE);
    }

    private void showJifenxiangqingButton() {
        jifenxiangqingLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenJifenxiangqingButton() {
        jifenxiangqingLayout.setVisibility(View.GONE);
    }

    /**
     * Passes txt_gray to chooseTab for all five labels, then orange for the one matching index,
     * and sets the action layouts: 0 shows jifenxiangqing, 4 shows logout, 1 to 3 hide both.
     * Indices map to integral, history, collect, share, option in that order, so share is 3 and
     * option 4; any other index leaves every label gray and the layouts unchanged.
     */
    @Override
    protected void setTabBg(int index) {
        // Reset
        chooseTab(mIntegral, R.color.txt_gray);
        chooseTab(mHistory, R.color.txt_gray);
        chooseTab(mCollect, R.color.txt_gray);
        chooseTab(mOption, R.color.txt_gray);
        chooseTab(mShare, R.color.txt_gray);

        switch (index) {
            case 0:
                chooseTab(mIntegral, R.color.orange);
                hiddenLogoutButton();
                showJifenxiangqingButton();
                break;
            case 1:
                chooseTab(mHistory, R.color.orange);
                hiddenLogoutButton();
                hiddenJifenxiangqingButton();
                break;
            case 2:
                chooseTab(mCollect, R.color.orange);
                hiddenLogoutButton();
                hiddenJifenxiangqingButton();
                break;
            case 3:
                chooseTab(mShare, R.color.orange);
                hiddenLogoutButton();
                hiddenJifenxiangqingButton();
                break;
            case 4:
                chooseTab(mOption, R.color.orange);
                showLogoutButton();
                hiddenJifenxiangqingButton();
                break;
        }
    }

    /**
     * Only the positive button runs doLogout; the negative button has no listener and just closes
     * the dialog.
     */
    private void logout() {
        new AlertDialog.Builder(getActivity())
                .setTitle("用户退出")
                .setMessage("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                })
                .setNegativeButton("取消", null)
                .show();


    }

    /**
     * Sends the token, framed the same way as in setmNickname, in a single attempt on a new
     * thread; a reply that parses posts its ret, and its msg under the key "info", to handler.
     * With no current account, no reply, or an unparseable one, nothing is posted and the screen
     * stays as it is.
     */
    private void doLogout() {
        try {
            SinologyAccount account = DataOperator.getCurrentAccount(getContext());
            if (account != null) {
                String t = account.getToken();
                JSONObject jo = new JSONObject();
                jo.put("t", t);
                byte[] b = jo.toString().getBytes();
                final byte[] buf = new byte[b.length + 2];
                System.arraycopy(b, 0, buf, 1, b.length);
                buf[buf.length - 1] = 0;

                new Thread() {
                    public void run() {
                        NetUtil netUtil = new NetUtil(getActivity());
                        byte[] rep = netUtil.logout(buf);
                        Log.i("MyFragment.java", "是否继续进行");
                        if (rep != null) {
                            String s = new String(rep);

                            try {
                                JSONObject jsonObject = new JSONObject(s);

                                int ret = jsonObject.getInt("ret");
                                String info = jsonObject.getString("msg");
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("ret", ret);
                                bundle.putString("info", info);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                        }
                        netUtil.close();
                    }
                }.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("MyFragment.java","是否继续进行最后最后");

    }

    /**
     * Runs on the looper of the thread that created the fragment. Only ret 0 acts: the first
     * account with state 1 or higher is set to state 0 in a Realm transaction, LoginActivity is
     * started, the stored head picture location is cleared, and the hosting activity is finished
     * if still attached.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            int ret = b.getInt("ret");
            if (ret == 0) {//退出成功清除account但是保存
                DataOperator dataOperator = new DataOperator(getContext());
                SinologyAccount account = dataOperator.queryDataFirst(dataOperator.getRealm().where(SinologyAccount.class).greaterThanOrEqualTo("state", 1));
                if (account != null) {
                    dataOperator.getRealm().beginTransaction();
                    account.setState(0);
                    dataOperator.getRealm().commitTransaction();
                }
                dataOperator.getRealm().close();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                saveSharedPref(getContext(), "head", "headImg", "");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        }

        ;
    };

    /**
     * Receives the ret that uploadUserload posts: 0 shows a success toast and -1 a failure toast.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int ret = bundle.getInt("ret");
            if (ret == 0) {
                Toast.makeText(getActivity(), "上传头像成功", Toast.LENGTH_SHORT).show();
            } else if (ret == -1) {
                Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shared by the five tab labels and both action buttons. Each tab moves the indicator to its
     * page and calls setTabBg with the same index, matching the mapping there; the logout button
     * opens the confirmation dialog, and other ids are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_my_integral:
                    mPagerTab.setCurrentItem(0);
                    setTabBg(0);
                    break;
                case R.id.tab_my_history:
                    mPagerTab.setCurrentItem(1);
                    setTabBg(1);
                    break;
                case R.id.tab_my_collect:
                    mPagerTab.setCurrentItem(2);
                    setTabBg(2);
                    break;
                case R.id.tab_my_share:
                    mPagerTab.setCurrentItem(3);
                    setTabBg(3);
                    break;
                case R.id.tab_my_option:
                    mPagerTab.setCurrentItem(4);
                    setTabBg(4);
                    break;
                case R.id.logout_button:
                    logout();
                    break;

            }
        }
    };
}
