/*
 * Shows an array of option strings, one row each, and forwards taps and long presses to one
 * ClickListener by row index. The array is held as given and drives both the row count and the row
 * text, so changing it needs a notify from the caller.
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
 * 设置选项列表，每行一个选项文字；点击与长按按行号回调
 */
public class MyOptionAdapter extends RecyclerView.Adapter<MyOptionAdapter.ItemHolder> {
    /**
     * The context is kept but not used by the code here; the fields are protected for subclasses.
     */
    protected Context mContext;
    protected String[] mData;
    private MyOptionAdapter.ClickListener mClickListener;

    public MyOptionAdapter(Context context, String[] options) {
        mContext = context;
        mData = options;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_option, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // Each bound row gets fresh listeners that capture its position, so a callback reports the
        // index the row had when it was bound.
        holder.mText.setText(mData[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position);
                }
            }
        });
        // Returning true consumes the long press, so no plain click fires after it, even when no
        // listener is set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onLongClick(position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array is treated as no options.
        return mData == null ? 0 : mData.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mText;

        public ItemHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.my_option_text);
        }
    }

    public void setClickListener(MyOptionAdapter.ClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Both callbacks must be implemented; a listener that wants only one leaves the other empty.
     */
    public interface ClickListener {
        void onClick(int pos);

        void onLongClick(int pos);
    }
}
