/*
 * Shows score-ranking rows in a RecyclerView. Each row is a map with "nickname" and "score"
 * entries, and the row's 1-based position is shown as its rank. The list is read from datas at
 * bind time, so setDatas replaces what the next bind shows.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.sinology.R;

import java.util.List;
import java.util.Map;

public class ScoreRankDialogAdapter extends RecyclerView.Adapter<ScoreRankDialogAdapter.ItemViewHolder> {
    private Context mContext;
    private List<Map<String,Object>> datas;
    public ScoreRankDialogAdapter(Context mContext, List<Map<String,Object>> datas) {
        this.mContext = mContext;
        this.datas=datas;
    }

    public List<Map<String, Object>> getDatas() {
        return datas;
    }

    /**
     * Only swaps the list reference; it does not notify the RecyclerView itself.
     */
    public void setDatas(List<Map<String, Object>> datas) {
        this.datas = datas;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.order)
        TextView order;
        @BindView(R.id.nick_name)
        TextView nickname;
        @BindView(R.id.score)
        TextView score;
        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.score_rank_item, parent, false);
        ItemViewHolder holder=new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Each map needs a non-null "nickname" value and a "score" value held as a Double; any
        // other type fails the cast.
        Map<String,Object> data=datas.get(position);
        holder.nickname.setText(data.get("nickname").toString());
        // The score is truncated, not rounded: 95.7 shows as "95".
        holder.score.setText(""+((Double)data.get("score")).intValue());
        // The rank comes from list order, so the list is expected to be sorted already; position 0
        // shows "1".
        holder.order.setText(""+(position+1));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if(datas==null){
            return 0;
        }
        return datas.size();
    }
}
