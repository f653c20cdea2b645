/*
 * Binds a queue of UserInfo entries to rows showing the song name, a publishing type badge and a
 * line naming who queued the song. Row 0 is treated as the song now playing. It is highlighted and
 * shows the playing icon. When its UserInfo belongs to the local userId given to the constructor,
 * it also shows a termination button. setPlayList swaps in a new list and redraws every row; until
 * then the list is null and no rows exist. Button clicks reach the OnButtonClickListener with the
 * adapter position of the tapped row.
 */
package com.zego.ktv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zego.ktv.PublishingType;
import com.zego.ktv.R;
import com.zego.ktv.UserInfo;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {

    /**
     * Held by reference from setPlayList; null until that call, which getItemCount treats as an
     * empty list.
     */
    private List<UserInfo> playList;
    /**
     * Colors are parsed once per adapter, so each bind reuses the same int values.
     */
    private final int COMMON_SONG_TEXT_COLOR = Color.parseColor("#333333");
    private final int AUDIO_TYPE_TEXT_COLOR = Color.parseColor("#0dd4ff");
    private final int BUTTON_TERMINATION_TEXT_COLOR = Color.parseColor("#ff0d62");
    private final int TEXT_BLUE = Color.parseColor("#0d70ff");
    private boolean isAnchor;
    /**
     * Compared with each entry's user id to pick the advocate string and to decide whether row 0
     * shows the button; it must not be null, since equals is called on it.
     */
    private String userId;
    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        void onButtonClick(int position);
    }

    public PlayListAdapter(boolean isAnchor, String userId, OnButtonClickListener onButtonClickListener) {
        this.isAnchor = isAnchor;
        this.userId = userId;
        this.onButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        UserInfo userInfo = playList.get(position);
        // Both branches set the text color and the icon visibility, so a recycled holder never
        // keeps another row's highlight.
        if (position == 0) {
            holder.songNameTv.setTextColor(TEXT_BLUE);
            holder.playingIv.setVisibility(View.VISIBLE);
        } else {
            holder.songNameTv.setTextColor(COMMON_SONG_TEXT_COLOR);
            holder.playingIv.setVisibility(View.GONE);
        }

        holder.songNameTv.setText(userInfo.getSongName());
        // audio publishing, otherwise video
        if (userInfo.getPublishingType() == PublishingType.AUDIO.ordinal()) {
            // The entry stores its publishing type as an int that is matched against the AUDIO
            // ordinal, so any other value, not only VIDEO, shows the video badge.
            holder.publishingTypeTv.setTextColor(AUDIO_TYPE_TEXT_COLOR);
            holder.publishingTypeTv.setText(R.string.publishing_type_audio);
            ViewCompat.setBackground(holder.publishingTypeTv,
                    context.getResources().getDrawable(R.drawable.play_list_audio_type_bg));
        } else {
            holder.publishingTypeTv.setTextColor(TEXT_BLUE);
            holder.publishingTypeTv.setText(R.string.publishing_type_video);
            ViewCompat.setBackground(holder.publishingTypeTv,
                    context.getResources().getDrawable(R.drawable.play_list_video_type_bg));
        }

        // The format string receives the queuer's user name; the current-user variant is picked
        // when that user id equals the local one.
        holder.advocateTv.setText(context.getString(
                userId.equals(userInfo.getUserId()) ?
                        R.string.play_list_advocate_current_user : R.string.play_list_advocate,
                userInfo.getUserName()));

        // Only row 0 shows the button, with "termination", and only when the local user queued the
        // playing song. Every other row hides it, so a recycled former row 0 does not keep it.
        if (position == 0) {
            if (userId.equals(userInfo.getUserId())) {
                holder.buttonTv.setVisibility(View.VISIBLE);
                holder.buttonTv.setText(R.string.termination);
                holder.buttonTv.setTextColor(BUTTON_TERMINATION_TEXT_COLOR);
                ViewCompat.setBackground(holder.buttonTv,
                        context.getResources().getDrawable(R.drawable.play_list_button_termination_bg));
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift between the playing row and the others.
                holder.buttonTv.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.buttonTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return playList != null ? playList.size() : 0;
    }

    public void setPlayList(List<UserInfo> playList) {
        this.playList = playList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView songNameTv;
        private TextView publishingTypeTv;
        private ImageView playingIv;
        private TextView advocateTv;
        private TextView buttonTv;

        ViewHolder(View itemView) {
            super(itemView);
            songNameTv = itemView.findViewById(R.id.song_name_tv);
            publishingTypeTv = itemView.findViewById(R.id.publishing_type_tv);
            playingIv = itemView.findViewById(R.id.playing_iv);
            advocateTv = itemView.findViewById(R.id.advocate_tv);
            buttonTv = itemView.findViewById(R.id.button_tv);

            // One listener per holder, created once; the row index is read at click time because
            // the holder may have been rebound to another row since.
            buttonTv.setOnClickListener(v -> {
                if (getPlayListAdapter().onButtonClickListener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to an adapter item, such as
                    // after a data change still pending layout, so the click is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        getPlayListAdapter().onButtonClickListener.onButtonClick(position);
                    }
                }
            });
        }

        /**
         * ViewHolder is an inner class, so it reaches the listener through the enclosing adapter
         * instance.
         */
        private PlayListAdapter getPlayListAdapter() {
            return PlayListAdapter.this;
        }
    }
}
