/*
 * Lists Sinology entries by name in a RecyclerView. A tap on a row is reported to a single
 * optional listener as the Sinology at that row. Each row's check image is hidden whenever the row
 * is bound.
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
import com.valdaria.sinology.model.Sinology;

import java.util.List;

public class LibContentRecAdapter extends RecyclerView.Adapter<LibContentRecAdapter.ItemHolder> {

    protected List<Sinology> mData;
    protected Context mContext;

    private LibContentRecAdapter.ClickListener mClickListener;

    /**
     * 构造器
     * @param mContext
     * @param data
     */
    public LibContentRecAdapter(Context mContext, List<Sinology> data){

        this.mContext = mContext;

        this.mData = data;
    }

    @Override
    public LibContentRecAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lib_content, parent, false);

        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(LibContentRecAdapter.ItemHolder holder, final int position) {

        // Relies on mData being non-null whenever getItemCount reports rows.
        holder.mTextView.setText(mData.get(position).getName());

        holder.mCheck.setVisibility(View.INVISIBLE);

        // A new click listener is attached on each bind and captures this bind's position.
        // mClickListener is read at click time, so a listener set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mClickListener != null)

                    mClickListener.onClick(mData.get(position));
            }
        });
    }



    @Override
    public int getItemCount() {

        // A null list shows no rows.
        if(mData == null) return 0;

        return mData.size();
    }


    /**
     * 因为recyclerView没有setonItemclickLister方法
     *
     * @param clickLister
     */
    public void setClickListener(LibContentRecAdapter.ClickListener clickLister) {

        // Replaces any earlier listener; passing null stops click reporting.
        this.mClickListener = clickLister;
    }

    /**
     * 点击接口
     */
    public interface ClickListener {

        void onClick(Sinology sinology);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {


        public TextView mTextView;
        public ImageView mCheck;

        public ItemHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused across binds.
            mTextView = (TextView) itemView.findViewById(R.id.lib_content_text);
            mCheck = (ImageView) itemView.findViewById(R.id.lib_content_result);
        }

    }

}
