/*
 * Shows a list of points records in a RecyclerView, one row each with its date, a label for its
 * type code and its point count. changeData swaps in a new list and redraws every row. A tap on a
 * row hands its position to an optional listener set through setClickListener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.JiFen;

import java.util.List;

/**
 * 获取积分的消息适配器
 */
public class IntegralDetailAdapter extends RecyclerView.Adapter<IntegralDetailAdapter.ItemHolder> {


    protected Context mContext;
    protected List<JiFen> jiFenList;
    private ClickListener mClickListener;
    //创建一个接口
    public interface ClickListener {
        public void onClick(int position);
    }

    //构造方法，传入数据
    public IntegralDetailAdapter(Context mContext, List<JiFen> jiFenList) {
        this.mContext = mContext;
        this.jiFenList = jiFenList;
    }

    /**
     * Keeps the given list as is and redraws all rows, since no finer-grained change is reported.
     */
    public void changeData(List<JiFen> jiFenList) {
        this.jiFenList = jiFenList;
        notifyDataSetChanged();
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_detail, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        JiFen jiFen = jiFenList.get(position);
        // Type codes other than 1 to 4 match no case, so the label stays empty.
        String type = "";
        switch (jiFen.getType()){
            case 1:
                type = "登录";
                break;
            case 2:
                type = "练习";
                break;
            case 3:
                type = "精读";
                break;
            case 4:
                type = "闯关";
                break;
        }
        holder.date.setText(jiFen.getCreatedAt());
        holder.type.setText(type);
        // The number is turned into a string first, because passing a bare int to setText is read
        // as a string resource id.
        holder.integral.setText(""+jiFen.getIntegral());
        //注册一个监听事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets clicks.
                // With none set, taps are ignored.
                if (mClickListener != null){
                    //将position回传给点击事件
                    mClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with null until changeData
        // supplies data.
        if (jiFenList == null) {
            return 0;
        } else {
            return jiFenList.size();
        }
    }



    //提供一个设置点击事件的方法
    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }



    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView type;
        public TextView integral;



        /**
         * Looks up the three text views once per holder, so binding never repeats findViewById.
         */
        public ItemHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.integral_detail_date_text);
            type = (TextView) view.findViewById(R.id.integral_detail_type_text);
            integral = (TextView) view.findViewById(R.id.integral_detail_integral_text);
        }
    }
}
