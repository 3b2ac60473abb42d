/*
 * Lists OtherType rows from a Realm result as selectable entries. Each label is getC(); when st is
 * set, " 上" or " 下" is added to it. Every click hands the row and the label shown to the listener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.OtherType;

import io.realm.RealmResults;

public class SelectExerciseAdapter extends RecyclerView.Adapter<SelectExerciseAdapter.ItemHolder> {
    protected Context mContext;
    private ClickListener mClickListener;

    /**
     * A Realm result, read at each bind and click, so the adapter shows the query's current rows.
     */
    protected RealmResults<OtherType> mData;

    public SelectExerciseAdapter(Context context, RealmResults<OtherType> list) {

        this.mContext = context;
        this.mData = list;
    }

    @Override
    public SelectExerciseAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_select_item, parent, false);
        return new SelectExerciseAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectExerciseAdapter.ItemHolder holder, final int position) {
        String showText="";
        // A null or empty st gives the plain text of C. "A" in either case adds " 上"; any other
        // value adds " 下". For example, st "a" gives C + " 上" and st "B" gives C + " 下".
        if(mData.get(position).getSt()!=null &&!"".equalsIgnoreCase(mData.get(position).getSt())){
            if("A".equalsIgnoreCase(mData.get(position).getSt())){
                showText=mData.get(position).getC()+" 上";
            }else{
                showText=mData.get(position).getC()+" 下";
            }
        }else {
            showText=mData.get(position).getC();
        }
        holder.mTextView.setText(showText);
        // The side view is hidden on every bind, so no row shows it.
        holder.mSide.setVisibility(View.INVISIBLE);
        // A final copy so the click listener reports the exact label bound for this row.
        final String finalShowText = showText;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectExerciseAdapter.this.mClickListener != null) {
                    // The row is read from mData again at click time, using the position captured
                    // when the row was bound.
                    SelectExerciseAdapter.this.mClickListener.onClick(mData.get(position), finalShowText);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null result shows no rows.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }


    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public View mSide;

        public ItemHolder(View inflate) {

            super(inflate);
            mTextView = (TextView) inflate.findViewById(R.id.lib_index_text);
            mSide=inflate.findViewById(R.id.lib_index_side);

        }
    }
    public interface ClickListener {
        /**
         * text is the label as shown, including any 上 or 下 suffix.
         */
        void onClick(OtherType otherType,String text);

    }

}
