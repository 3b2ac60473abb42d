/*
 * Holds a Realm result set of SinologyCare records for a RecyclerView, plus an optional click
 * listener that reports an OtherType with a string value. Row views are held by ItemHolder, which
 * finds a text view and a side view in each row.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.OtherType;
import com.valdaria.sinology.model.SinologyCare;

import io.realm.RealmResults;

public class CareReadAdapter extends RecyclerView.Adapter<CareReadAdapter.ItemHolder> {

    protected Context mConext;
    protected RealmResults<SinologyCare> mData;
    private ClickListener mClickListener;

    public CareReadAdapter(Context context, RealmResults<SinologyCare> data) {
        mConext = context;
        mData = data;
    }

    /**
     * The listener may stay null if this is never called.
     */
    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public CareReadAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }


    public interface ClickListener {
        public void onClick(OtherType classify, String classifyValue);
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its enclosing adapter.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public View mSide;

        public ItemHolder(View itemView) {
            super(itemView);
            // Both ids are looked up in the row view given to the constructor, so a row layout
            // without one of them leaves that field null.
            mTextView = itemView.findViewById(R.id.lib_index_text);
            mSide = itemView.findViewById(R.id.lib_index_side);
        }
    }

}
