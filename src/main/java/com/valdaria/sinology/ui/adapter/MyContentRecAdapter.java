/*
 * Lists favorites and shows, for each one, whether the current account has a matching History
 * entry. Every bind looks up the current account. With no account, LoginActivity is started at
 * most once for each adapter. With an account, the row's result text and check icon come from the
 * first History whose id equals the favorite's id. Clicks pass the bound Favorite to an optional
 * ClickListener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.LoginActivity;

import io.realm.RealmResults;

import util.DataOperator;

/**
 * 收藏内容适配器
 */
public class MyContentRecAdapter extends RecyclerView.Adapter<MyContentRecAdapter.ItemHolder> {
    protected Context mContext;
    protected RealmResults<Favorite> mData;
    // Set once login was opened, so rows bound without an account open it only once.
    protected boolean loginOpened = false;

    public MyContentRecAdapter(Context context, RealmResults<Favorite> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_content, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MyContentRecAdapter.ItemHolder holder, final int position) {
        holder.mText.setText(mData.get(position).getName());
        // Looked up again on every bind, so logging in or out takes effect on the next bind
        // without rebuilding the adapter.
        SinologyAccount currentAccount = DataOperator.getCurrentAccount(mContext);
        //是否登录
        if (currentAccount == null) {
            if (!loginOpened) {
                loginOpened = true;
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            // A new DataOperator is made on each bind for the account's user, and its Realm is
            // queried for the first History that has this favorite's id.
            DataOperator dataOperator = new DataOperator(mContext, currentAccount.getUser());
            History history = dataOperator.queryDataFirst(
                    dataOperator.getRealm().where(History.class)
                            .equalTo("id", mData.get(position).getId()));
            // A found record shows its score with the check icon visible. Otherwise the row reads
            // 未完成 and the icon keeps its space but is hidden.
            if (history != null) {
                holder.mResult.setText(history.getScore());
                holder.mCheck.setVisibility(View.VISIBLE);
            } else {
                holder.mResult.setText("未完成");
                holder.mCheck.setVisibility(View.INVISIBLE);
            }
        }
        // The listener captures the position from bind time and passes that Favorite on; a click
        // does nothing while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(mData.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null result set shows an empty list instead of failing.
        return mData == null ? 0 : mData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mCheck;
        public TextView mText;
        public TextView mResult;

        public ItemHolder(View itemView) {
            super(itemView);
            mCheck = itemView.findViewById(R.id.my_class_result);
            mText = itemView.findViewById(R.id.my_content_text);
            mResult = itemView.findViewById(R.id.my_content_result);
        }
    }

    //自定义点击方式--接口
    private ClickListener mClickListener;

    public void setClickListener(MyContentRecAdapter.ClickListener listener) {
        this.mClickListener = listener;
    }

    //其实现，接口回调实现
    public interface ClickListener {
        void onClick(Favorite model);
    }
}
