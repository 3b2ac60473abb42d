/*
 * Shows points rules as rows from two parallel string arrays, a description and its points value.
 * Clicks report only the row index to an optional ClickListener, so the caller maps the index back
 * to its own arrays.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;

/**
 * 积分列表适配器
 */
public class MyIntegralAdapter extends RecyclerView.Adapter<MyIntegralAdapter.ItemHolder> {
    protected Context mContext;
    protected String[] mDesc;
    protected String[] mIntegral;

    public MyIntegralAdapter(Context context, String[] mDesc, String[] mIntegral) {
        this.mContext = context;
        this.mDesc = mDesc;
        this.mIntegral = mIntegral;
    }

    @Override
    public MyIntegralAdapter.ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_integral, parent, false);
        return new MyIntegralAdapter.ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MyIntegralAdapter.ItemHolder holder, final int position) {
        // Row i shows mDesc[i] and mIntegral[i]. mDesc alone sets the count, so mIntegral must be
        // at least as long as mDesc.
        holder.mDescText.setText(mDesc[position]);
        holder.mIntegralText.setText(mIntegral[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Passes the index from bind time; nothing happens while no listener is set.
                    mClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null description array shows an empty list.
        return mDesc == null ? 0 : mDesc.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mDescText;
        public TextView mIntegralText;

        public ItemHolder(View itemView) {
            super(itemView);
            mDescText = itemView.findViewById(R.id.my_integral_desc_text);
            mIntegralText = itemView.findViewById(R.id.my_integral_text);
        }
    }

    //自定义点击方式--接口
    private MyIntegralAdapter.ClickListener mClickListener;

    public void setClickListener(MyIntegralAdapter.ClickListener listener) {
        this.mClickListener = listener;
    }

    //其实现，接口回调实现
    public interface ClickListener {
        void onClick(int position);
    }
}
