/*
 * Abstract set of media and room operations that an app subclass provides, such as preview,
 * publishing, playing, side information, accompaniment and lyrics. KtvRoomManager and
 * KtvRoomMember take an instance through setLiveDelegate, and their CppProxy classes pass it
 * unchanged to native code. No method here reads the int constants at the end.
 */
package com.zego.ktv;

abstract public class KtvRoomLiveDelegate {
    abstract public int getMediaPlaySongTime();

    abstract public int getMediaPlayCurrentProgress();

    abstract public void initLyricsInfo(String lyricsInfo);

    abstract public void onEnableCamera(boolean enable);

    abstract public void onEnableMic(boolean enable);

    abstract public void loginRoom(String roomId, UserInfo user, int role);

    abstract public void onSendRoomMsg(String msg);

    abstract public void setPreviewView(int channelIndex);

    abstract public void updatePlayView(int channelIndex, String roomStreamId);

    abstract public void stopPreview();

    abstract public void startPreview(PlayingStreamChannel playingType);

    abstract public int startPublishing2Stream(String streamId, String title, int flag, PublishingType publishingType);

    abstract public int stopPublishingStream(int channelIndex);

    abstract public void sendMediaSideInfo(byte [] data, boolean isKaraoke);

    /**
     * There are two play entry points: this one takes a PlayingStreamChannel, while
     * startPlayingStream2 takes only the stream id.
     */
    abstract public int startPlayingStream(String streamId, PlayingStreamChannel channel);

    abstract public int stopPlayingStream(String streamId);

    abstract public void setPlayVolume(String streamId, boolean mute);

    abstract public void playAccompany(String songName, boolean isPlay);

    /**
     * Differs from startPublishing2Stream only in that the third int is named a channel index
     * rather than a flag.
     */
    abstract public int startPublishingStream(String streamID, String title, int channelIndex, PublishingType publishingType);

    abstract public void onSetMediaSideFlags(boolean hasCustomAudioSource, boolean hasMediaPlayer);

    abstract public void mixEnginePlayOut(boolean enable);

    abstract public int startPlayingStream2(String streamId);

    /*** 单播流*/
    public static final int SINGLE_ANCHOR = 4;
    /*** 混流*/
    public static final int MIX_STREAM = 2;
    /*** 混流并且合唱*/
    public static final int JOIN_PUBLISH = 0;
}
