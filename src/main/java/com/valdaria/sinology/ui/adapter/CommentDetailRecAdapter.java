/*
 * Holds a list of reply maps and binds each map's user name and content into a row of
 * item_comment_reply. A row tap hands the whole map and its bound position to an optional
 * listener, which can use the map's keys to act on that reply. The list is swapped with setData or
 * edited through getData; either way the caller must notify the adapter itself.
 */
package com.valdaria.sinology.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享详情的回复列表。每条回复是一个 Map，显示 "userName" 和 "content"；
 * "id"（回复主键）和 "edtUser"（回复者账号）供删除使用。
 */
public class CommentDetailRecAdapter extends RecyclerView.Adapter<CommentDetailRecAdapter.ItemHolder> {
    private List<Map<String, String>> data = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public CommentDetailRecAdapter() {
    }

    /**
     * Never null, so callers can append a new reply before any list was loaded.
     */
    public List<Map<String, String>> getData() {
        return data;
    }

    /**
     * Null becomes an empty list so that getData and getItemCount stay usable; no change
     * notification is sent here.
     */
    public void setData(List<Map<String, String>> data) {
        this.data = data == null ? new ArrayList<Map<String, String>>() : data;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final Map<String, String> reply = data.get(position);
        String userName = reply.get("userName");
        // A missing name shows nothing; otherwise a full-width colon is appended, e.g. a name of 李
        // is shown as 李：.
        holder.userName.setText(userName == null ? "" : userName + "：");
        holder.content.setText(reply.get("content"));
        // The map and position are captured at bind time; after items are removed, the position
        // stays as bound until the row is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, reply, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView content;

        public ItemHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.reply_user_name);
            content = itemView.findViewById(R.id.reply_content);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, Map<String, String> data, int position);
    }
}
