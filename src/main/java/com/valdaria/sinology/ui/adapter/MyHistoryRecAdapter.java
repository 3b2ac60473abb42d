/*
 * Shows saved History records with the same row layout as the favorites list. Each row holds the
 * record's name and its score followed by 分, and the check icon is always hidden. Clicking a row
 * passes its History to an optional ClickListener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.History;

import io.realm.RealmResults;

/**
 * 历史内容适配器
 */
public class MyHistoryRecAdapter extends RecyclerView.Adapter<MyHistoryRecAdapter.ItemHolder> {
    protected Context mContext;
    protected RealmResults<History> mData;

    public MyHistoryRecAdapter(Context context, RealmResults<History> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_content, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHistoryRecAdapter.ItemHolder holder, final int position) {
        holder.mText.setText(mData.get(position).getName());
        // The score is joined to the 分 suffix, so a score of 90 reads 90分.
        holder.mResult.setText(mData.get(position).getScore() + "分");
        // The shared layout has a check icon, and this list hides it on every bind.
        holder.mCheck.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Passes the record at the position from bind time; nothing happens without a
                    // listener.
                    mClickListener.onClick(mData.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null result set shows no rows.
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
    private MyHistoryRecAdapter.ClickListener mClickListener;

    public void setClickListener(MyHistoryRecAdapter.ClickListener listener) {
        this.mClickListener = listener;
    }

    //其实现，接口回调实现
    public interface ClickListener {
        void onClick(History model);
    }
}
