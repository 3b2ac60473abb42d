/*
 * Shows a paged feed of shared poems in a RecyclerView, with a header and a footer. The header
 * holds a banner and three buttons that open RankActivity; the footer shows loading, end or error.
 * initData(page) posts the token and page number to NetUtil.POEM_SHAER_LIST off the main thread
 * and parses the reply into OutMsg with Gson. It then builds PoemShare items on the main thread
 * from each result entry plus its metadata. Scrolling to the bottom, swipe refresh and becoming
 * visible all call initData. Page 1 replaces the list, while later pages append and advance
 * pageNo. The loading flag, pageNo and isFirst are shared by these paths.
 */
package com.valdaria.sinology.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.BannerUtil;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.PoemShare;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.CommentDetailActivity;
import com.valdaria.sinology.ui.RankActivity;
import com.valdaria.sinology.ui.adapter.CommentRecAdapter;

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
import rx.subscriptions.CompositeSubscription;

import util.LogUtils;

/**
 * description:首页fragment,用来展示国学的动态
 */
public class HomePageFragment extends BaseFragment implements CommentRecAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = HomePageFragment.class.getName();
    @BindView(R.id.fh_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.id_swipe_ly)
    SwipeRefreshLayout reflush;
    @BindDrawable(R.drawable.recycler_line_divider_black)
    Drawable line;
    CommentRecAdapter adapter;
    private SinologyAccount account;
    /**
     * Read in onStart; it stays null when there is no account and is put into the request
     * parameters as it is.
     */
    String token;

    /**
     * Highest page appended so far; it advances only when a page after the first returns items.
     * Starting at 1, a bottom scroll asks for page 2, and only a non-empty reply moves pageNo to
     * 2. A failed or empty request therefore asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Stays true until the first reply with HTTP 200; until then, a bottom scroll with pageNo at 1
     * reloads page 1 instead of asking for page 2.
     */
    private boolean isFirst = true;
    // True while a request is in flight, so scrolling at the bottom asks for the next page once.
    private boolean loading;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Page 1 replaces this reference rather than filling it. The list the adapter received in
     * onCreateView then goes stale, so each reply hands the current list back through setData.
     */
    private List<PoemShare> shares = new ArrayList();

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start so the token follows the current account.
        account = getAccount();
        if (account != null) {
            token = account.getToken();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        ButterKnife.bind(this, view);
        adapter = new CommentRecAdapter(getActivity(), getContext(), shares);
        LinearLayoutManager ly = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(ly);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll event while at the bottom; no new request starts while one
                // is in flight.
                if (isSlideToBottom(recyclerView) && !loading) {
                    // The first load goes out without the loading footer; later pages show it
                    // while the request runs.
                    if (pageNo == 1 && isFirst) {
                        initData(1);
                    } else {
                        int page = pageNo + 1;
                        initData(page);
                        showloadMore(1);
                    }

                }
            }
        });
        adapter.setOnItemClickListener(this);
        reflush.setOnRefreshListener(this);
        addHeaderView();
        addFooterView();
        return view;
    }

    /**
     * True once the visible extent plus the scroll offset reaches the total range; a range of 2000
     * with extent 800 at offset 1200 counts as the bottom. A list shorter than the view counts as
     * at the bottom from offset 0.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    View footer;
    private View load;
    private View end;
    private View error;

    /**
     * 添加底部视图
     */
    private void addFooterView() {
        // Inflated against the RecyclerView for its layout params but not attached; it is handed
        // to the adapter below.
        footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_layout, recyclerView, false);
        load = footer.findViewById(R.id.loading_viewstub);
        end = footer.findViewById(R.id.end_viewstub);
        error = footer.findViewById(R.id.network_error_viewstub);
        showloadMore(0);
        adapter.setFooterView(footer);
    }

    /**
     * Hides all three footer states, skipping any that was not found.
     */
    void setAllGone() {
        if (load != null) {
            load.setVisibility(View.GONE);
        }
        if (end != null) {
            end.setVisibility(View.GONE);
        }
        if (error != null) {
            error.setVisibility(View.GONE);
        }
    }

    /**
     * 设置上拉加载的提示信息
     */
    public void showloadMore(int state) {
        switch (state) {
            case 1:
                setAllGone();
                load.setVisibility(View.VISIBLE);
                break;
            case 2:
                setAllGone();
                end.setVisibility(View.VISIBLE);
                break;
            case 0:
                setAllGone();
                break;
            case 3:
                setAllGone();
                error.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    Banner banner;
    Button hotBtn, likeBtn, talentBtn;

    /**
     * 添加头布局，包含banner
     */
    private void addHeaderView() {
        View head = LayoutInflater.from(getContext()).inflate(R.layout.home_header, recyclerView, false);
        hotBtn = (Button) head.findViewById(R.id.hot_btn);
        likeBtn = (Button) head.findViewById(R.id.like_btn);
        talentBtn = (Button) head.findViewById(R.id.talent_btn);
        banner = (Banner) head.findViewById(R.id.banner);
        hotBtn.setOnClickListener(mOnclickLister);
        likeBtn.setOnClickListener(mOnclickLister);
        talentBtn.setOnClickListener(mOnclickLister);
        new BannerUtil().setBanner(getActivity(), banner);
        adapter.setHeaderView(head);
    }

    private View.OnClickListener mOnclickLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hot maps to tab 2, like to 0 and talent to 1, passed to RankActivity as the page
            // extra; an unmatched id keeps 2.
            int index = 2;
            switch (view.getId()) {
                case R.id.hot_btn:
                    index = 2;
                    break;
                case R.id.like_btn:
                    index = 0;
                    break;
                case R.id.talent_btn:
                    index = 1;
                    break;
            }
            Intent it = new Intent(getContext(), RankActivity.class);
            it.putExtra("page", index);
            startActivity(it);
        }
    };

    /**
     * 初始化数据
     */
    private void initData(final int page) {
        // Set before the request and cleared by each of the three subscriber callbacks, so the
        // scroll listener starts no new load meanwhile.
        loading = true;
        subscriptions.add(Observable.create(new Observable.OnSubscribe<OutMsg<List<Map<String, Object>>>>() {
            @Override
            public void call(final Subscriber<? super OutMsg<List<Map<String, Object>>>> subscriber) {
                try {
                    // Blocks its scheduler thread for one second before sending, so every load
                    // takes at least that long.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("token", token);
                paramsMap.put("pageNo", page + "");
                APIUtils.toNetWork(paramsMap, NetUtil.POEM_SHAER_LIST, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("AAA", e.toString());
                        // A transport failure reaches onError below, which shows the error footer.
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            String result = response.body().string();
                            Log.e("AAA", result);
                            Gson gson = new Gson();
                            // Gson fills the raw OutMsg with plain maps, so JSON numbers come back
                            // as Double, which is why cdate, rcount and lcount are cast from
                            // Double below.
                            OutMsg<List<Map<String, Object>>> list = gson.fromJson(result, OutMsg.class);
                            subscriber.onNext(list);
                            isFirst = false;
                        } else {
                            // A non-200 reply is closed and completes the stream with no item.
                            // onCompleted treats that as a failure and hides the footer.
                            response.close();
                            subscriber.onCompleted();
                        }
                    }

                });
            }
        }).subscribeOn(Schedulers.io())    // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程处理请求结果
                .subscribe(new Subscriber<OutMsg<List<Map<String, Object>>>>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.w(TAG, "请求失败");
                        loading = false;
                        reflush.setRefreshing(false);
                        showloadMore(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "请求异常{%s}", e.getMessage());
                        loading = false;
                        reflush.setRefreshing(false);
                        showloadMore(3);
                    }

                    @Override
                    public void onNext(OutMsg<List<Map<String, Object>>> listOutMsg) {
                        LogUtils.i(TAG, "onNext %s", listOutMsg);
                        loading = false;
                        // Each result entry carries the share's own fields; its nickName, userPic,
                        // rcount and lcount come from the metadata map under that entry's id.
                        List<Map<String, Object>> list = listOutMsg.getResult();
                        LogUtils.i(TAG, "Map<datas> %s", list);
                        Map<String, Object> map = listOutMsg.getMetaData();
                        Gson gson = new Gson();
                        List<PoemShare> temp = new ArrayList();
                        for (Map<String, Object> data : list) {
                            PoemShare poemShare = new PoemShare();
                            poemShare.setId(data.get("id").toString());
                            poemShare.setUser_name(data.get("user_name").toString());
                            poemShare.setPid(data.get("pid").toString());
                            poemShare.setCdate((Double) data.get("cdate"));
                            poemShare.setContent(data.get("content").toString());
                            poemShare.setVurl(data.get("vurl").toString());
                            LogUtils.i(TAG, "metedata{%s}" + map.get(data.get("id")));
                            Map m2 = (Map) map.get(data.get("id"));
                            poemShare.setNickname(m2.get("nickName").toString());
                            poemShare.setUserPic(m2.get("userPic").toString());
                            poemShare.setRcount(((Double) m2.get("rcount")).intValue());
                            poemShare.setLcount(((Double) m2.get("lcount")).intValue());
                            temp.add(poemShare);
                        }
                        // The message, when present, is a JSON object whose headImg is saved to
                        // the head shared preferences.
                        String userInfo = listOutMsg.getMessage();
                        if (userInfo != null) {
                            Map<String, String> mp = gson.fromJson(userInfo, Map.class);
                            saveSharedPref(getContext(), "head", "headImg", mp.get("headImg"));
                            LogUtils.d(TAG, "headImg{%s}", mp.get("headImg"));
                        }
                        // For example, page 1 with items replaces shares, and page 3 with items
                        // appends and moves pageNo from 2 to 3. Any page with no items shows the
                        // end footer and leaves pageNo alone.
                        if (temp.size() > 0) {
                            if (page == 1) {
                                shares = temp;
                            } else {
                                shares.addAll(temp);
                                pageNo++;
                            }
                        } else {
                            showloadMore(2);
                        }
                        adapter.setData(shares);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setFooterView(footer);
                        // The toast appears only when the spinner was showing, that is after a
                        // swipe refresh or the visibility reload, not for scroll loads.
                        if (reflush.isRefreshing())
                            Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                        reflush.setRefreshing(false);
                    }

                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that arrives after this no longer reaches the gone screen.
        subscriptions.clear();
    }

    @Override
    public void onClick(View view, PoemShare item, int position) {
        // Opens the comment detail for the tapped share, passing the whole PoemShare as a
        // Serializable extra.
        Intent intent = new Intent(getContext(), CommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        showloadMore(0);
        {
            // Restarting at page 1 means the reply replaces the list instead of appending.
            pageNo = 1;
            initData(1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //如果fragment的view以及初始化了，再去刷新数据，否则会报空指针
        if (reflush != null && isVisibleToUser) {
            pageNo = 1;
            // Turning the spinner on here is what makes onNext show the refresh toast for this
            // load.
            reflush.setRefreshing(true);
            initData(1);
        }
    }
}
