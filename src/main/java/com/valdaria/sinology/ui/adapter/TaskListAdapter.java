/*
 * Turns each Sinology in mData into an item_task row that shows its name and the entry of result
 * at the same index. A numeric entry is parsed and checked against a pass threshold taken from
 * static fields of PassGameActivity. It is then shown in green or red next to that threshold. Any
 * other entry is shown as it is, in red. A row click passes the bound position to the
 * ClickListener registered through setClickListener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.ui.PassGameActivity;

import java.util.List;

import util.ComputeScore;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ItemHolder> {


    protected Context mContext;
    protected List<Sinology> mData;
    private ClickListener mClickListener;
    /**
     * Read at the same index as mData, so it needs at least as many entries as there are rows;
     * each entry is either a whole-number score or text shown unchanged.
     */
    String[] result;

    public TaskListAdapter(Context mContext, List<Sinology> mData,String[] result) {
        this.mContext = mContext;
        this.mData = mData;
        this.result = result;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // Nothing in this adapter ever fills minTextView, so it is blanked on every bind,
        // including for reused holders.
        holder.minTextView.setText("");
        if (null != mData && position < mData.size()) {
            Sinology sinology = mData.get(position);
            if (null != sinology) {
                holder.mText.setText(sinology.getName());
            }
           int passScore;
            // Row 1 is judged against everyPassPoemModeScoreh, every other row against
            // everyPassPoemModeScore; a score at or above that threshold shows green, below it
            // red.
            if(position==1){
                passScore=PassGameActivity.everyPassPoemModeScoreh;
            }else{
                passScore=PassGameActivity.everyPassPoemModeScore;
            }
            // For example, with a threshold of 60, the entry "75" is shown green as 75/60 and "40"
            // is shown red as 40/60.
            if(ComputeScore.isNumeric(result[position])){
                if(Integer.parseInt(result[position])>=passScore){
                    holder.mResult.setTextColor(mContext.getResources().getColor(R.color.txt_green));
                    holder.mResult.setText("得分:"+Integer.parseInt(result[position])+"/"+passScore);

                }else {
                    holder.mResult.setTextColor(Color.RED);
                    holder.mResult.setText("得分:"+Integer.parseInt(result[position])+"/"+passScore);
                }
            }else{
                holder.mResult.setTextColor(Color.RED);
                holder.mResult.setText(result[position]);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setClickListener may be called after
                    // rows are bound; with none set, clicks do nothing.
                    if (null != mClickListener) {
                        mClickListener.onClick(position);
                    }
                }
            });
        }
    }


    public void setClickListener(TaskListAdapter.ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mText;
        public TextView mResult;
        public TextView minTextView;
        public ImageView mCheck;

        public ItemHolder(View itemView) {
            super(itemView);
            mCheck = (ImageView) itemView.findViewById(R.id.task_list_image);
            mText = (TextView) itemView.findViewById(R.id.task_list_text);
            mResult = (TextView) itemView.findViewById(R.id.task_list_result);
            minTextView =(TextView)itemView.findViewById(R.id.task_min_view);
        }
    }
}
