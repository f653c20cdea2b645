/*
 * Groups references to the views of one member slot: a video TextureView, camera, microphone,
 * apply and waiting ImageViews, and name and apply-button TextViews. It has no behaviour.
 */
package com.zego.ktv.entity;

import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

public class KtvMultiViewHolder {

    public TextureView videoTtv;
    public ImageView cameraIv;
    public ImageView microphoneIv;
    public TextView memberNameTv;
    public TextView applyButtonTv;
    public ImageView audioApplyIv;
    public ImageView waitOtherJoinIv;

}
