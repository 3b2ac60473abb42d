/*
 * Builds the index list for a library screen: row 0 is a fixed 全部 entry and each later row names
 * one Realm result, cast according to type. A single highlighted row is tracked through select,
 * the adapter position, and last, its holder. Clicking a row moves the highlight and reports
 * either the matching RealmObject or onDefault to the ClickListener. The first unselected row to
 * be bound is clicked in code, so a fresh list starts with one row selected.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Author;
import com.valdaria.sinology.model.Dynasty;
import com.valdaria.sinology.model.Grade;
import com.valdaria.sinology.model.Level;
import com.valdaria.sinology.model.Theme;

import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * 索引列表适配器
 */
public class LibIndexRecAdapter extends RecyclerView.Adapter<LibIndexRecAdapter.ItemHolder> {
    protected Context mContext;
    protected RealmResults mData;
    /**
     * Chooses how getName reads each entry: 0 is Level, 1 is Dynasty, 2 is Author, 3 is Theme and
     * 4 is Grade.
     */
    protected int type;
    /**
     * Cleared after the first automatic click, so only one row is selected in code for each
     * adapter.
     */
    protected boolean first = true;
    /**
     * Adapter position of the highlighted row, where -1 means none. Since position 0 is the 全部
     * row, the data index is select - 1.
     */
    protected int select = -1;
    /**
     * Holder that was highlighted last; the next click clears it. It can be null before any
     * selection, and setSelect allows that.
     */
    protected ItemHolder last;

    public LibIndexRecAdapter(Context context, RealmResults data, int type) {
        mContext = context;
        mData = data;
        this.type = type;

    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lib_index, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // Data rows are shifted by one for the 全部 row, so adapter position 3 shows the name of
        // mData entry 2.
        String name = position == 0 ? "全部" : getName(position - 1);
        holder.mTextView.setText(name);
        // The selected row bound here gets no listener, so a recycled holder drops the one of its
        // earlier binding; it becomes last, so the next click clears its highlight.
        if (select == position) {
            setSelect(holder, true);
            holder.itemView.setOnClickListener(null);
            last = holder;
        } else {
            setSelect(holder, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(last, false);
                    setSelect(holder, true);
                    last = holder;
                    select = position;
                    if (mClickListener != null) {
                        // Position 0 goes to onDefault; any other position passes the data entry
                        // at position - 1, using the position captured when the row was bound.
                        if (position != 0) {
                            mClickListener.onClick((RealmObject) mData.get(position - 1));
                        } else {
                            mClickListener.onDefault();
                        }
                    }
                }
            });
            // select starts at -1, so the first bind always reaches this branch. That row is
            // clicked in code, which highlights it and calls the listener only if one is already
            // set.
            if (first) {
                holder.itemView.callOnClick();
                first = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is 全部, so an empty result still shows one row; mData must not be null.
        return mData.size() + 1;
    }

    /**
     * A selected row has orange text and a visible side bar. An unselected row has black text and
     * an invisible side bar, which still keeps its space in the layout.
     */
    private void setSelect(ItemHolder holder, boolean isSelect) {
        if (holder == null) return;
        if (isSelect) {
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
            holder.mSide.setVisibility(View.VISIBLE);
        } else {
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.txt_black));
            holder.mSide.setVisibility(View.INVISIBLE);
        }
    }

    //获取条目名称
    private String getName(int position) {
        // Any type outside 0 to 4 gives an empty name instead of a cast.
        switch (type) {
            case 0:
                return ((Level) mData.get(position)).getC();
            case 1:
                return ((Dynasty) mData.get(position)).getT();
            case 2:
                return ((Author) mData.get(position)).getC();
            case 3:
                return ((Theme) mData.get(position)).getC();
            case 4:
                return ((Grade) mData.get(position)).getC();
            default:
                return "";
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public View mSide;

        public ItemHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.lib_index_text);
            mSide = itemView.findViewById(R.id.lib_index_side);
        }
    }

    private LibIndexRecAdapter.ClickListener mClickListener;

    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }

    public interface ClickListener {
        void onClick(RealmObject model);

        void onDefault();
    }
}
