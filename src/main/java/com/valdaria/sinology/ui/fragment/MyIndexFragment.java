/*
 * Shows one list on the user's own page, chosen by a position argument. index stores the position
 * and onCreate reads it back; onCreateView prepares a vertical RecyclerView. On every start,
 * onStart checks the login and gives the list an adapter. Position 1 lists reading history from
 * Realm; position 2 and any negative position list favorites; position 0 stays empty. Position 3
 * or more lists settings options, which clear the cache, open feedback in a WeChat mini program,
 * show the agreement or change the password.
 */
package com.valdaria.sinology.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.AgreementActivity;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.OtherRecordActivity;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.UpdatePWActivity;
import com.valdaria.sinology.ui.adapter.MyContentRecAdapter;
import com.valdaria.sinology.ui.adapter.MyHistoryRecAdapter;
import com.valdaria.sinology.ui.adapter.MyOptionAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;

import util.DataOperator;

/**
 * 我的主页面
 */
public class MyIndexFragment extends BaseFragment {
    /**
     * 显示位置
     */
    protected int mPos;

    /**
     * Built in onCreateView; onStart replaces its adapter on each start, so the list is queried
     * again every time this page returns.
     */
    protected RecyclerView mRecycler;

    /**
     * 分享则无adapter,其他必须
     */
    protected MyContentRecAdapter adapter;
    /**
     * historyAdapter is set only for position 1, and optionAdapter only for positions of 3 or
     * more, each start building a new one.
     */
    protected MyHistoryRecAdapter historyAdapter;
    protected MyOptionAdapter optionAdapter;

    /**
     * 数据库
     */
    protected Realm realm;

    /**
     * Position 3 returns a MyShareFragment with no arguments instead, so a MyIndexFragment made
     * here shows the options list only for positions above 3. Every other position goes in under
     * the "pos" key that onCreate reads.
     */
    public static Fragment index(int pos) {
        if(pos == 3) {
            return new MyShareFragment();
        }
        //构造一个MyIndexFragment
        MyIndexFragment fragment = new MyIndexFragment();

        //要传的数据
        Bundle bundle = new Bundle();

        //传数据到fragment
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Without arguments the position falls back to 0, which onStart leaves with no adapter, so
       // the list stays empty.
       mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout parameters are not
        // applied; MyShareFragment inflates the same layout.
        View view = inflater.inflate(R.layout.fragment_my_index, null);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycle_content);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        return view;
    }

    /**
     * Asks for confirmation first; cancelling dismisses with no action, and confirming removes the
     * stored data of whichever account is logged in at that moment.
     */
    private void clearCache() {
        new AlertDialog.Builder(getActivity())
                .setTitle("清除缓存")
                .setMessage("确定要清除缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SinologyAccount base = DataOperator.getCurrentAccount(MyIndexFragment.this.getContext());
                        // With no logged-in account nothing is removed and the dialog simply
                        // closes.
                        if(base != null)
                            OKUtil.removeMyData(base.getUser(), MyIndexFragment.this.getContext());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The market: scheme searches installed app stores for this package. When no app can
        // handle it, startActivity throws ActivityNotFoundException, and the catch opens the same
        // package's web page in a browser instead.
        try {
            Uri uri = Uri.parse("market://search?q=pname:com.valdaria.sinology");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            // 没有应用市场，通过浏览器跳转到QQ应用
            Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.valdaria.sinology");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * 跳转到修改密码
     */
    private void updatePassWord() {
        UpdatePWActivity.start(getActivity());
    }

    /**
     * 跳转到意见反馈页面 小程序
     */
    private void goFeedback() {
        // Without a logged-in account the login screen opens and no feedback page is launched.
        SinologyAccount base = DataOperator.getCurrentAccount(getContext());
        if(base == null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }
        // While the shared WeChat API object is still unset, this call only creates and registers
        // it and then returns, so the mini program opens on the next tap.
        if(GscsdApplication.iwxapi == null) {
            regToWx(getContext());
            return;
        }
        // Builds a launch request for the release build of the mini program; its page path carries
        // the user name and nickname as query parameters.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;  // 可选打开 开发版，体验版和正式版
        // User name and nickname are encoded, so characters such as "&" or "=" in a nickname stay
        // in its value.
        req.path = "pages/addrInfo/addrInfo?username=" + Uri.encode(base.getUser()) + "&nickname=" + Uri.encode(base.getNickname());
        GscsdApplication.iwxapi.sendReq(req);
    }

    /**
     * Creates the WeChat API with signature checking on and stores it in GscsdApplication's static
     * field so later goFeedback calls reuse it. It then registers the app id with WeChat.
     */
    private void regToWx(Context ctx) {
        GscsdApplication.iwxapi = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID", true);
        GscsdApplication.iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Runs on every start, so each return to this page rebuilds the adapter from a fresh query and
     * picks up the current account.
     */
    @Override
    public void onStart() {
        super.onStart();

        //检查账号登录状态
        SinologyAccount base = DataOperator.getCurrentAccount(this.getContext());
        // With no account the login screen opens, and the list keeps whatever adapter it had
        // before.
        if(base == null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            return;
        }

        DataOperator operator = new DataOperator(this.getContext(), base.getUser());

        //判定位置
        if(mPos < 3) {
            //go query
            switch (mPos) {
                case 0:
                    break;
                case 1:
                    //历史在history查询队列
                    RealmResults<History> hresult = operator.queryDataAll(operator.getRealm().where(History.class));
                    historyAdapter = new MyHistoryRecAdapter(this.getActivity(), hresult);
                    // The application object is kept for the click listener, which asks it whether
                    // an article has been read.
                    GscsdApplication gscsdApplication = (GscsdApplication) getActivity().getApplication();
                    historyAdapter.setClickListener(new MyHistoryRecAdapter.ClickListener() {
                        @Override
                        public void onClick(History model) {
                            String articleId = model.getId();
                            // Ids containing "|" open OtherRecordActivity. Any other id goes to
                            // RecordActivity when isRead returns true and to RecordReadActivity
                            // when it does not, in history mode either way. For example, "12|3"
                            // opens OtherRecordActivity, while "123" is checked with isRead.
                            if (articleId.indexOf("|") >= 0) {
                                OtherRecordActivity.start(MyIndexFragment.this.getActivity(), articleId, OtherRecordActivity.HISTORY_MODE);
                            } else {
                                boolean isPurchase = gscsdApplication.isRead(articleId);
                                if (isPurchase) {
                                    RecordActivity.start(MyIndexFragment.this.getActivity(), articleId, RecordActivity.HISTORY_MODE, isPurchase);
                                } else {
                                    RecordReadActivity.start(MyIndexFragment.this.getActivity(), articleId, RecordReadActivity.HISTORY_MODE, isPurchase);
                                }
                            }
                        }
                    });
                    mRecycler.setAdapter(historyAdapter);
                    break;
                // Covers position 2 and also any negative position: all Favorite records, opened
                // in exercise mode with the same id rules as the history list.
                default:
                    // 其余在这里
                    RealmResults<Favorite> result = operator.queryDataAll(operator.getRealm().where(Favorite.class));
                    adapter = new MyContentRecAdapter(this.getActivity(), result);
                    GscsdApplication application = (GscsdApplication) getActivity().getApplication();
                    adapter.setClickListener(new MyContentRecAdapter.ClickListener() {
                        @Override
                        public void onClick(Favorite model) {
                            String articleId = model.getId();
                            if (articleId.indexOf("|") >= 0) {
                                OtherRecordActivity.start(MyIndexFragment.this.getActivity(), articleId, OtherRecordActivity.EXERCISE_MODE);
                            } else {
                                boolean isPurchase = application.isRead(articleId);
                                if (isPurchase) {
                                    RecordActivity.start(MyIndexFragment.this.getActivity(), articleId, RecordActivity.EXERCISE_MODE, isPurchase);
                                } else {
                                    RecordReadActivity.start(MyIndexFragment.this.getActivity(), articleId, RecordReadActivity.EXERCISE_MODE, isPurchase);
                                }
                            }
                        }
                    });
                    mRecycler.setAdapter(adapter);
            }
        } else {
            // Reached for positions of 3 and more, which show the settings options instead of
            // records.
            Log.w("（************", "用户的state=" + base.getState());
            String options[];
            // An account whose state is 2 gets three options, without change password; every other
            // state gets four, with change password at index 3.
            if(base == null || base.getState() != 2)
                options = new String[]{"清除缓存", "意见反馈(领取居榜福利)", "用户协议和隐私政策", "修改密码"};
            else
                options = new String[]{"清除缓存", "意见反馈(领取居榜福利)", "用户协议和隐私政策"};
            optionAdapter = new MyOptionAdapter(getActivity(), options);
            optionAdapter.setClickListener(new MyOptionAdapter.ClickListener() {
                @Override
                public void onClick(int pos) {
                    // The position is the index into the options array, so case 3 can only be
                    // reached from the four-item list.
                    switch (pos) {
                        case 0:
                            clearCache();
                            break;
                        case 1:
                            goFeedback();
                            break;
                        case 2: // 用户协议和隐私政策
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AgreementActivity.class);
                            // The agreement screen starts only while the fragment is still
                            // attached to an activity.
                            if(getActivity() != null)
                                getActivity().startActivity(intent);
                            break;
                        case 3: // 修改密码
                            updatePassWord();
                            break;
                    }
                }

                @Override
                public void onLongClick(int pos) {
                }
            });
            mRecycler.setAdapter(optionAdapter);
        }
    }
}
