/*
 * Lists the logged-in user's shares and lets each one be deleted. onCreateView binds the
 * RecyclerView through ButterKnife and gives it a CommentRecAdapter over the empty shares list.
 * onStart then reads the account and calls initData, which posts the token and user name to the
 * share list endpoint. initData turns each returned item and its metadata entry into a PoemShare
 * and hands the new list to the adapter on the main thread. Tapping an item opens a popup whose
 * delete button asks the server to remove that share and, on success, drops it from the list.
 */
package com.valdaria.sinology.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.PoemShare;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.PopupWindowUtils;
import com.valdaria.sinology.ui.adapter.CommentRecAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.DataOperator;
import util.LogUtils;

/**
 * 我的分享页面
 */
public class MyShareFragment extends BaseFragment {
    private final static String TAG = "com.valdaria.sinology.ui.fragment.MyShareFragment";

    CommentRecAdapter adapter;
    /**
     * Starts as an empty list for the adapter built in onCreateView; a successful load replaces it
     * with a new list rather than filling it.
     */
    private List<PoemShare> shares = new ArrayList<>();

    @BindView(R.id.recycle_content)
    RecyclerView mRecycler;
    @BindDrawable(R.drawable.recycler_line_divider_black)
    Drawable line;

    /**
     * token and user are read inside the request that initData builds.
     */
    String token;
    String user;
    private SinologyAccount account;

    @Override
    public void onStart() {
        super.onStart();

        //检查账号登录状态
        account = getAccount();
        // Without an account nothing is requested and the list keeps its current contents; no
        // login screen is opened here.
        if (account == null) {
            return;
        }
        this.token = account.getToken();
        this.user = account.getUser();
        LogUtils.i(TAG, "user=%s", user);

        initData();
    }

    private void initData() {
        // The token is read again from the current account, replacing the value onStart has just
        // set.
        token = DataOperator.getCurrentAccount(getContext()).getToken();

        // The Observable wraps one OkHttp request per subscription. Its callbacks become onError
        // on a network failure, onNext on an HTTP 200 reply and onCompleted on any other status.
        Observable<OutMsg<List<Map<String, Object>>>> observable = Observable.create(new Observable.OnSubscribe<OutMsg<List<Map<String, Object>>>>() {

            @Override
            public void call(final Subscriber<? super OutMsg<List<Map<String, Object>>>> subscriber) {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("userName", user);

                APIUtils.toNetWork(map, NetUtil.POEM_SHAER_LIST, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only status 200 has its body parsed; any other status closes the
                        // response and completes without a value, which the subscriber logs as a
                        // failed request.
                        int code = response.code();
                        if (code == 200) {
                            String result = response.body().string();
                            LogUtils.i(TAG, "分享列表 %s", result);
                            // Parsing against the raw OutMsg class leaves Gson to turn nested JSON
                            // objects into maps and JSON numbers into Double values. That is why
                            // cdate, rcount and lcount are read as Double below.
                            OutMsg<List<Map<String, Object>>> outMsg = new Gson().fromJson(result, OutMsg.class);
                            // On success the stream emits one value and never completes, so
                            // onCompleted below runs only for non-200 replies.
                            subscriber.onNext(outMsg);
                        } else {
                            response.close();
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });

        // The request runs on the io scheduler and the results arrive on the Android main thread,
        // where the adapter can be updated.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OutMsg<List<Map<String, Object>>>>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.w(TAG, "请求失败");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "请求异常{%s}", e.getMessage());
                    }

                    @Override
                    public void onNext(OutMsg<List<Map<String, Object>>> outData) {
                        LogUtils.i(TAG, "onNext %s", outData);
                        List<Map<String, Object>> temp = outData.getResult();
                        LogUtils.i(TAG, "Map<datas> %s", temp);

                        Map<String, Object> metedata = outData.getMetaData();

                        Gson gson = new Gson();

                        List<PoemShare> shareList = new ArrayList<>();
                        // Each result map supplies the share's own fields. The metadata map, keyed
                        // by that share's id, supplies the nickname, picture and two counts; a
                        // count of 3.0 in the JSON becomes 3 through intValue.
                        for (Map<String, Object> mapDemo : temp) {
                            PoemShare share = new PoemShare();
                            share.setId(mapDemo.get("id").toString());
                            share.setUser_name(mapDemo.get("user_name").toString());
                            share.setPid(mapDemo.get("pid").toString());
                            share.setCdate((Double) mapDemo.get("cdate"));
                            share.setContent(mapDemo.get("content").toString());
                            share.setVurl(mapDemo.get("vurl").toString());
                            LogUtils.i(TAG, "metedata{%s}"+metedata.get(mapDemo.get("id")));
                            // The lookup key is the id object taken from the result map, the same
                            // one the share's id string is made from.
                            Map map = (Map) metedata.get(mapDemo.get("id"));
                            share.setNickname(map.get("nickName").toString());
                            share.setUserPic(map.get("userPic").toString());
                            share.setRcount(((Double) map.get("rcount")).intValue());
                            share.setLcount(((Double) map.get("lcount")).intValue());
                            shareList.add(share);
                        }

                        // The loaded list replaces the old one and goes to the adapter, and the
                        // whole list is redrawn.
                        shares = shareList;

                        adapter.setData(shares);
                        if (adapter != null) { // 为了确保adapter不空
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as MyIndexFragment; the bind call fills mRecycler and line through
        // MyShareFragment_ViewBinding.
        View view = inflater.inflate(R.layout.fragment_my_index, null);

        ButterKnife.bind(this, view);

        // The adapter is created here, before onStart starts the load, over the same shares list.
        adapter = new CommentRecAdapter(getActivity(), getContext(), shares);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecycler.setLayoutManager(manager);
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        mRecycler.setAdapter(adapter);
        // A tap opens a popup for the tapped view with delete and cancel buttons; the share and
        // its position are captured for the delete request.
        adapter.setOnItemClickListener(new CommentRecAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, final PoemShare poemShare, final int position) {
                final PopupWindowUtils popupWindowUtils = new PopupWindowUtils(getContext());
                popupWindowUtils.getPopupWindow(view, R.layout.pop_delete_dlg);
                View delete = popupWindowUtils.findViewById(R.id.delete);
                View cancel = popupWindowUtils.findViewById(R.id.cancel);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d(TAG, "删除中");
                        // The progress dialog stays up until one of the three callbacks below
                        // closes it.
                        ProgressUtil.showProgress(getActivity(), "古诗词诵读", "删除中...");
                        Map<String ,String > maps = new HashMap<>();
                        // The delete request carries the current account's token and the id of the
                        // tapped share.
                        maps.put("token", getAccount().getToken());
                        maps.put("id",poemShare.getId());
                        APIUtils.createSubscribe(NetUtil.POEM_SHARE_DELETE,maps, new Subscriber<OutMsg<List<Map<String, Object>>>>() {
                            @Override
                            public void onCompleted() {
                                // The delete request is treated as failed when the stream
                                // completes without a reply.
                                LogUtils.w(TAG, "服务器连接异常");
                                Toast.makeText(getContext(), "服务器连接异常", Toast.LENGTH_SHORT).show();
                                ProgressUtil.closeProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.w(TAG, "Exception{%s}", e.getMessage());
                                Toast.makeText(getContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                                ProgressUtil.closeProgress();
                            }

                            @Override
                            public void onNext(OutMsg<List<Map<String, Object>>> m) {
                                // Only a successful reply removes the row at the position captured
                                // when it was tapped, and closes the popup; a failed reply leaves
                                // the popup open for another try.
                                if (m.isSuccess()) {
                                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                    adapter.getData().remove(position);
                                    adapter.notifyDataSetChanged();
                                    popupWindowUtils.dismiss();
                                }else {
                                    Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                                }
                                ProgressUtil.closeProgress();
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the popup.
                        popupWindowUtils.dismiss();
                    }
                });
            }
        });
        return view;
    }
}
