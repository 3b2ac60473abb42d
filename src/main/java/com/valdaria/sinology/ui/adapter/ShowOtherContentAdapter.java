/*
 * Lists OtherPoem rows from Realm as numbered lessons. The name is the text of the first rs entry.
 * If that entry's last pinyin is a single space, the name drops its final character. The label is
 * 第, the position plus one written by Utils.integerToChinese, then 课. A click hands the row to the
 * listener.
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
import com.valdaria.sinology.model.OtherPoem;

import io.realm.RealmResults;

import util.Utils;

public class ShowOtherContentAdapter extends RecyclerView.Adapter<ShowOtherContentAdapter.ItemHolder> {
    protected Context mContext;
    private ClickListener mClickListener;

    /**
     * A Realm result, read anew at each bind and click.
     */
    protected RealmResults<OtherPoem> mData;

    public ShowOtherContentAdapter(Context context, RealmResults<OtherPoem> list) {

        this.mContext = context;
        this.mData = list;
    }

    @Override
    public ShowOtherContentAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_show_type_item, parent, false);
        return new ShowOtherContentAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShowOtherContentAdapter.ItemHolder holder, final int position) {

        // The row needs at least one rs entry, and that entry at least one ps entry, for first()
        // and last() to give values.
        String txt=mData.get(position).getRs().first().getTxt();
        String lastPinyin=mData.get(position).getRs().first().getPs().last().getP();
        String showText="";
        // a trailing blank pinyin means the text ends with a padding character
        if(" ".equalsIgnoreCase(lastPinyin) || lastPinyin==" "){
            // For example, a text of "ABC " whose last pinyin is " " is shown as "ABC".
            showText=txt.substring(0,txt.length()-1);
        }else {
            showText=txt;

        }
        holder.libName.setText(showText);
        // The lesson number is 1-based: position 0 is lesson one, written in Chinese numerals by
        // Utils.integerToChinese.
        holder.libIndex.setText("第"+ Utils.integerToChinese(position+1)+"课");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShowOtherContentAdapter.this.mClickListener != null) {
                    // The row is taken from mData when clicked, by the position captured at bind
                    // time.
                    ShowOtherContentAdapter.this.mClickListener.onClick(mData.get(position));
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
        public TextView libName;
        public TextView libIndex;
        public ImageView mCheck;

        /**
         * The name, index and check views are found once per holder and reused for every bind.
         */
        public ItemHolder(View inflate) {

            super(inflate);
            libName = (TextView) inflate.findViewById(R.id.lib_text);
            libIndex=(TextView) inflate.findViewById(R.id.lib_index);
            mCheck=(ImageView) inflate.findViewById(R.id.lib_last);

        }
    }
    public interface ClickListener {
        void onClick(OtherPoem otherPoem);

    }

}
