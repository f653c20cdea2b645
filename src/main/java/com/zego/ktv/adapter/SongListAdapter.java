/*
 * Lists song names and reports the name of the row whose button is tapped to OnSongChosenListener.
 * Each bind stores the name in the button's tag, and the click handler, created once per holder,
 * reads it back. This way the reported name matches the row's current binding.
 */
package com.zego.ktv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zego.ktv.R;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    private List<String> songList;
    private OnSongChosenListener onSongChosenListener;

    public interface OnSongChosenListener {
        void onSongChosen(String songName);
    }

    /**
     * The list is held by reference; a null list yields zero rows.
     */
    public SongListAdapter(List<String> songList, OnSongChosenListener onSongChosenListener) {
        this.songList = songList;
        this.onSongChosenListener = onSongChosenListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String songName = songList.get(position);
        holder.songNameTv.setText(songName);
        // Clicks read the name from this tag rather than from a position, so no index lookup is
        // needed when the click arrives.
        holder.buttonTv.setTag(songName);
    }

    @Override
    public int getItemCount() {
        return songList != null ? songList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView songNameTv;
        private TextView buttonTv;

        ViewHolder(View itemView) {
            super(itemView);
            songNameTv = itemView.findViewById(R.id.song_name_tv);
            buttonTv = itemView.findViewById(R.id.button_tv);

            buttonTv.setOnClickListener(v -> {
                if (getSongListAdapter().onSongChosenListener != null) {
                    // The tag is set on every bind, so once a row has been bound, getTag returns
                    // its song name here.
                    getSongListAdapter().onSongChosenListener.onSongChosen(buttonTv.getTag().toString());
                }
            });

        }

        private SongListAdapter getSongListAdapter() {
            return SongListAdapter.this;
        }
    }
}
