/*
 * Shows room entries as rows with the room name, the anchor's nickname inside a prefixed string,
 * and a type label and icon chosen from the room type. addRooms appends to the backing list and
 * clear empties it; both redraw every row. A click handler is attached while binding. On a click
 * it puts the tapped Room into the view's tag before passing the view and position to the
 * OnItemClickListener.
 */
package com.zego.ktv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zego.ktv.R;
import com.zego.ktv.entity.Room;
import com.zego.ktv.utils.ZegoRoomUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter {

    /**
     * Read at bind time and again at click time; rows bound while it was null get no click handler
     * until they are bound again.
     */
    private OnItemClickListener mOnItemClickListener;
    /** 用于存储房间信息列表 */
    private List<Room> roomList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // A recycled holder keeps any handler set on an earlier bind, so a listener cleared later
        // is caught by the inner null check instead.
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // The position is taken at click time, so tapping the third row gives pos 2
                    // and a tag of roomList.get(2), letting the listener read the Room back from
                    // view.getTag().
                    int pos = myViewHolder.getLayoutPosition();
                    v.setTag(roomList.get(pos));
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }

        // Other room types leave the type label and icon unchanged.
        if (roomList.get(position).getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_MV) {
            myViewHolder.room_type.setText(myViewHolder.itemView.getContext().getString(R.string.mv_video));
            myViewHolder.icon.setImageResource(R.drawable.homepage_room_mv_icon);
        } else if (roomList.get(position).getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_LIVE) {
            myViewHolder.room_type.setText(myViewHolder.itemView.getContext().getString(R.string.live_video));
            myViewHolder.icon.setImageResource(R.drawable.homepage_room_live_icon);
        } else if (roomList.get(position).getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_MULTI_LIVE) {
            myViewHolder.room_type.setText(myViewHolder.itemView.getContext().getString(R.string.multi_live_video));
            myViewHolder.icon.setImageResource(R.drawable.homepage_room_multi_icon);
        }

        // The prefix string resource is formatted with the anchor nickname as its argument.
        myViewHolder.manager.setText(myViewHolder.itemView.getContext().getResources().
                getString(R.string.room_manager_prefix, roomList.get(position).getAnchor_nick_name()));
        myViewHolder.room_name.setText(roomList.get(position).getRoom_name());
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView room_name;
        TextView room_type;
        TextView manager;
        ImageView icon;

        MyViewHolder(View itemView) {
            super(itemView);
            room_name = itemView.findViewById(R.id.room_name);
            room_type = itemView.findViewById(R.id.room_type);
            manager = itemView.findViewById(R.id.manager);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    public void addRooms(List<Room> rooms) {
        // Entries are appended without any duplicate check, so adding the same rooms twice lists
        // them twice.
        roomList.addAll(rooms);
        notifyDataSetChanged();
    }

    public void clear(){
        roomList.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
