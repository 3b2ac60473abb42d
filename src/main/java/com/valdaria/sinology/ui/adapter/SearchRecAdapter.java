/*
 * Shows search results grouped by sType. Types 0 to 2 take their text from getPoem() and type 3
 * from getOtherPoem(). A section title is shown on the first row and on each row whose sType
 * differs from the row above, so the list is expected to be grouped by type. A click hands the
 * item's id and the result object to the listener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.DTO.SinologyDto;

import java.util.List;

public class SearchRecAdapter extends RecyclerView.Adapter<SearchRecAdapter.ItemHolder> {
    protected Context mContext;
    private ClickListener mClickListener;

    /**
     * Held by reference; the adapter reads it at every bind.
     */
    protected List<SinologyDto> mData;

    public SearchRecAdapter(Context context, List<SinologyDto> list) {

        notifyDataSetChanged();
        this.mContext = context;
        this.mData = list;
    }

    @Override
    public SearchRecAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("1111111111", "" + viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search, parent, false);
        return new SearchRecAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchRecAdapter.ItemHolder holder, final int position) {
        String showText = "";
        Log.i("onBindViewHolder", "" + position);
        final SinologyDto sinologyDto = mData.get(position);
        String pid = "";
        Log.d("----->Arrayn1", "" + (sinologyDto.getAuthorIndex() + sinologyDto.getPid()));
        // Only types 0 to 3 are handled. For any other type the text and the title are left as
        // they were on the recycled holder, and pid stays empty.
        if (sinologyDto.getsType() == 0 || sinologyDto.getsType() == 1 || sinologyDto.getsType() == 2) {

            // The poem's rs list must hold at least one entry, since index 0 is read here and
            // below.
            Log.d("----->Arrayn", sinologyDto.getPoem().getRs().get(0).getId());

            // The entry at getAuthorIndex is the record line added after the first entry's text.
            String recordText = sinologyDto.getPoem().getRs().get(sinologyDto.getAuthorIndex()).getTxt();
            // With first text "A" and record "B C", titleStyle gives "A...(B C)" and otherwise
            // "A(B C)". A record with no space is left out, giving "A..." or "A".
            if (recordText.contains(" ")) {
                if (sinologyDto.isTitleStyle()) {
                    showText = sinologyDto.getPoem().getRs().get(0).getTxt() + "...(" + recordText + ")";
                    Log.d("-------->", showText);
                } else {
                    showText = sinologyDto.getPoem().getRs().get(0).getTxt() + "(" + recordText + ")";
                    Log.d("-------->22", showText);
                }

            } else {
                if (sinologyDto.isTitleStyle()) {
                    showText = sinologyDto.getPoem().getRs().get(0).getTxt() + "...";
                } else {
                    showText = sinologyDto.getPoem().getRs().get(0).getTxt();
                    Log.d("-------->333333", showText);
                }
            }
            // With types [0, 0, 3], rows 0 and 2 show a title and row 1 hides it.
            if (position == 0) {
                holder.mTextViewTitle.setVisibility(View.VISIBLE);
                holder.mTextViewTitle.setText(SinologyDto.getTitle(sinologyDto.getsType()));
                Log.d("---->POSITION0", SinologyDto.getTitle(sinologyDto.getsType()));
            } else {
                if (mData.get(position - 1).getsType() == sinologyDto.getsType()) {
                    // GONE is set outright because a recycled holder may still show a title from
                    // another row.
                    holder.mTextViewTitle.setVisibility(View.GONE);
                } else {
                    holder.mTextViewTitle.setVisibility(View.VISIBLE);
                    holder.mTextViewTitle.setText(SinologyDto.getTitle(sinologyDto.getsType()));
                    Log.d("---->POSITION1", SinologyDto.getTitle(sinologyDto.getsType()));
                }
            }
            holder.mTextView.setText(showText);
            Log.d("---->POSITION666666", showText);
            // The poem's id, not the rs entry's id, is passed on click.
            pid = sinologyDto.getPoem().getId();


        } else if (sinologyDto.getsType() == 3) {
            // Type 3 shows only the first rs entry of otherPoem, with no record or ellipsis.
            showText = sinologyDto.getOtherPoem().getRs().get(0).getTxt();
            if (position == 0) {
                holder.mTextViewTitle.setVisibility(View.VISIBLE);
                holder.mTextViewTitle.setText(SinologyDto.getTitle(sinologyDto.getsType()));
                Log.d("---->POSITION2", SinologyDto.getTitle(sinologyDto.getsType()));
            } else {
                if (mData.get(position - 1).getsType() == sinologyDto.getsType()) {
                    holder.mTextViewTitle.setVisibility(View.GONE);
                } else {
                    holder.mTextViewTitle.setVisibility(View.VISIBLE);
                    holder.mTextViewTitle.setText(SinologyDto.getTitle(sinologyDto.getsType()));
                    Log.d("---->POSITION3", SinologyDto.getTitle(sinologyDto.getsType()));
                }
            }
            holder.mTextView.setText(showText);
            Log.d("---->POSITION555", showText);
            pid = sinologyDto.getOtherPoem().getId();
        }
        Log.i("position=" + position, "shwotext=" + showText);
        // pid is copied to a final local so the anonymous click listener can capture it.
        final String finalPid = pid;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // gets the clicks.
                if (SearchRecAdapter.this.mClickListener != null) {
                    SearchRecAdapter.this.mClickListener.onClick(finalPid, sinologyDto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }



    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }
    /**
     * Views are found by id on creation and reused for every bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mTextViewTitle;

        public ItemHolder(View inflate) {

            super(inflate);
            mTextView = (TextView) inflate.findViewById(R.id.search_name);
            mTextViewTitle = (TextView) inflate.findViewById(R.id.search_title);
        }
    }
    /**
     * pid is the poem or other-poem id; it is empty for types outside 0 to 3.
     */
    public interface ClickListener {
        void onClick(String pid, SinologyDto sinologyDto);
    }
}
