package com.zego.ktv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zego.ktv.R;
import com.zego.ktv.entity.BroadcastMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息List的适配器
 */
public class MsgAdapter extends RecyclerView.Adapter {


    /**
     * Display order: index 0 is the oldest message, and new messages are appended at the end.
     */
    private List<BroadcastMsg> mMsgList = new ArrayList<>();
    private RecyclerView recyclerView;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_SYSTEM: system message, otherwise chat message
        if (viewType == BroadcastMsg.TYPE_SYSTEM) {
            TextView textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // onBindViewHolder casts itemView of a TYPE_SYSTEM row to TextView, so this layout's root
            // must be a TextView.
            return new SysMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_msg_layout, parent, false));
        } else {
            return new CommentMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_msg_layout, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only TYPE_SYSTEM and TYPE_COMMENT bind content here. A row of any other type gets a comment holder
        // and no text is set.
        if (mMsgList.get(position).type == BroadcastMsg.TYPE_SYSTEM) {
            ((TextView) holder.itemView).setText(Html.fromHtml(mMsgList.get(position).msg));
        } else if (mMsgList.get(position).type == BroadcastMsg.TYPE_COMMENT) {
            ((CommentMsgViewHolder) holder).userNameTv.setText(mMsgList.get(position).name);
            ((CommentMsgViewHolder) holder).chatMsgTv.setText(mMsgList.get(position).msg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The message type is used directly as the view type, so the TYPE_SYSTEM check in onCreateViewHolder
        // and here picks the same holder.
        return mMsgList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    public void addRoomMsg(BroadcastMsg msg) {
        mMsgList.add(msg);
        // Scrolls to the newest message after the refresh, but only once setRecyclerView has been
        // called.
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    public void clear() {
        mMsgList.clear();
        notifyDataSetChanged();
    }

    static class CommentMsgViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTv;
        TextView chatMsgTv;

        CommentMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.userName);
            chatMsgTv = itemView.findViewById(R.id.commentMsg);
        }
    }

    static class SysMsgViewHolder extends RecyclerView.ViewHolder {

        SysMsgViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used only for the auto-scroll. Passing null turns the scroll off.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
