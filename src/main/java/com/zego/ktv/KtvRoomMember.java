/*
 * Declares the per-member side of a KTV room: joining queues, chorus and multi-person live, camera
 * and mic control, lyric and message input, and reads of member, room and publishing state.
 * Methods named as completions, such as publishingSuccess, playSuccess, playAccompanySuccess and
 * onLoginCompletion, are inputs the caller reports. Two setters attach a KtvRoomLiveDelegate and a
 * KtvUiUpdateDelegate. create returns the Java KtvRoomMemberImpl over
 * SignalDispatcher.sharedInstance. The nested CppProxy instead passes every call to a native
 * method, with its native handle as the first argument.
 */
package com.zego.ktv;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public abstract class KtvRoomMember {

    /**
     * Takes six inputs: user id, name and stream, then room name, room id and RoomType. Swapping
     * the String arguments still compiles, so keep this order.
     */
    public abstract void initKtv(String userId, String userName, String userStream, String roomName, String roomId, RoomType type);

    public abstract void destroyKtv();

    /**
     * Pairs raw message text with the sending user, unlike receive, which takes the text alone and
     * returns an int.
     */
    public abstract void receiveRoomMsg(String content, UserInfo userInfo);

    public abstract void setRoomMaster(UserInfo userMaster);

    public abstract void setLiveDelegate(KtvRoomLiveDelegate d);

    public abstract void setUiUpdateDelegate(KtvUiUpdateDelegate d);

    /**
     * Reports the user's answer as a boolean and returns an int status from the implementation.
     */
    public abstract int agreeKaraoke(boolean isAgree);

    public abstract int onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo info);

    public abstract void karaokeOver(boolean afterUserInterrupt);

    /**
     * Lyric bytes come with the stream id they belong to and an isOffset flag; the method returns
     * an int status.
     */
    public abstract int updateLyricInfo(byte [] data, boolean isOffset, String streamId);

    public abstract int applyJoinChorus();

    /**
     * Four inputs choose how to queue: the SingType, a cover file name, the PublishingType and a
     * plain int channel type. applyJoinKtvQueue below is the shorter form, taking a type and a
     * song name.
     */
    public abstract int applyJoinQueue(SingType singType, String coverFileName, PublishingType ktvPublishingType, int channelType);

    public abstract int applyJoinKtvQueue(SingType type, String songName);

    /**
     * Note the argument order: streamId comes first here but second in playSuccess.
     */
    public abstract void publishingSuccess(String streamId, boolean enable);

    /**
     * enable comes first and streamId second, the reverse of publishingSuccess.
     */
    public abstract void playSuccess(boolean enable, String streamId);

    public abstract int startSinging();

    /**
     * error is an int code, and the interface sets no rule for which value means success.
     */
    public abstract void onLoginCompletion(int error);

    public abstract void againLoginRoom();

    /**
     * Takes no arguments, so whatever it syncs must come from state the member already holds.
     */
    public abstract void syncKaraokeState();

    public abstract int receive(String content);

    /**
     * MemberState and MultiLiveState are returned as enum values, so the caller gets a fixed
     * value, not a live view.
     */
    public abstract MemberState getMemberState();

    public abstract MultiLiveState getMemberMultiLiveState();

    public abstract void playAccompanySuccess();

    public abstract void sendRoomMsg(String content);

    /**
     * enableCamera and enableMic share one shape: an on/off flag, a channel index and a
     * DeviceChannel, returning an int status.
     */
    public abstract int enableCamera(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout);

    public abstract int enableMic(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout);

    /**
     * Joins multi-person live at an int anchorIndex with a PublishingType; exitMultiLive below is
     * its counterpart and takes no arguments.
     */
    public abstract void applyJoinMultiLive(int anchorIndex, PublishingType publishingType);

    public abstract void exitMultiLive();

    /**
     * Returns an ArrayList of UserInfo; in the CppProxy form, native code builds this list.
     */
    public abstract ArrayList<UserInfo> getRoomQueueInfo();

    public abstract KtvRoomState getKtvRoomState();

    public abstract int getKtvChorusSize();

    public abstract PublishingType getKtvPublishType();

    /**
     * setAudioStream and getAudioStream form a plain int pair, and the Java side enforces no range
     * on the value.
     */
    public abstract void setAudioStream(int audioStream);

    public abstract int getAudioStream();


    /**
     * Each call builds a new member over SignalDispatcher.sharedInstance; this factory does not
     * use CppProxy.
     */
    public static KtvRoomMember create() { return new KtvRoomMemberImpl(SignalDispatcher.sharedInstance()); }

    /**
     * Native-backed member: every override below forwards its arguments unchanged, with nativeRef
     * first, and returns what the native method returns.
     */
    private static final class CppProxy extends KtvRoomMember
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so nativeRef is nonzero for the object's whole life.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag only once, so nativeDestroy runs at most once across direct
            // calls, repeated calls and finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Frees the native side at garbage collection when destroy was never called; the flag
            // prevents a second free.
            destroy();
            super.finalize();
        }

        /**
         * This is separate from destroy: it goes through the handle and leaves the destroyed flag
         * untouched.
         */
        @Override
        public void destroyKtv()
        {
            native_destroyKtv(this.nativeRef);
        }

        @Override
        public void initKtv(String userId, String userName, String userStream, String roomName, String roomId, RoomType type)
        {
            native_initKtv(this.nativeRef, userId, userName, userStream, roomName, roomId, type);
        }

        @Override
        public void setRoomMaster(UserInfo userMaster)
        {
            native_setRoomMaster(this.nativeRef, userMaster);
        }

        @Override
        public void setLiveDelegate(KtvRoomLiveDelegate d)
        {
            native_setLiveDelegate(this.nativeRef, d);
        }

        @Override
        public void setUiUpdateDelegate(KtvUiUpdateDelegate d)
        {
            native_setUiUpdateDelegate(this.nativeRef, d);
        }

        @Override
        public void receiveRoomMsg(String content, UserInfo userInfo)
        {
            native_receiveRoomMsg(this.nativeRef, content, userInfo);
        }

        @Override
        public int agreeKaraoke(boolean isAgree)
        {
            // int results are passed back without any check on the Java side.
            return native_agreeKaraoke(this.nativeRef, isAgree);
        }

        @Override
        public int onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo info)
        {
            return native_onRoomMemberUpdated(this.nativeRef, memberUpdateType, info);
        }

        @Override
        public void karaokeOver(boolean afterUserInterrupt)
        {
            native_karaokeOver(this.nativeRef, afterUserInterrupt);
        }

        @Override
        public int updateLyricInfo(byte[] data, boolean isOffset, String streamId)
        {
            return native_updateLyricInfo(this.nativeRef, data, isOffset, streamId);
        }

        @Override
        public int applyJoinChorus()
        {
            return native_applyJoinChorus(this.nativeRef);
        }

        @Override
        public int applyJoinQueue(SingType singType, String coverFileName, PublishingType ktvPublishingType, int channelType)
        {
            return native_applyJoinQueue(this.nativeRef, singType, coverFileName, ktvPublishingType, channelType);
        }

        @Override
        public int applyJoinKtvQueue(SingType type, String songName)
        {
            return native_applyJoinKtvQueue(this.nativeRef, type, songName);
        }

        @Override
        public void publishingSuccess(String streamId, boolean enable)
        {
            native_publishingSuccess(this.nativeRef, streamId, enable);
        }

        @Override
        public void playSuccess(boolean enable, String streamId)
        {
            native_playSuccess(this.nativeRef, enable, streamId);
        }

        @Override
        public int startSinging()
        {
            return native_startSinging(this.nativeRef);
        }

        @Override
        public void onLoginCompletion(int error)
        {
            native_onLoginCompletion(this.nativeRef, error);
        }

        @Override
        public void againLoginRoom()
        {
            native_againLoginRoom(this.nativeRef);
        }

        @Override
        public void syncKaraokeState()
        {
            native_syncKaraokeState(this.nativeRef);
        }

        @Override
        public int receive(String content)
        {
            return native_receive(this.nativeRef, content);
        }

        @Override
        public MemberState getMemberState()
        {
            // The enum comes back as a Java object produced by the native method.
            return native_getMemberState(this.nativeRef);
        }

        @Override
        public MultiLiveState getMemberMultiLiveState()
        {
            return native_getMemberMultiLiveState(this.nativeRef);
        }

        @Override
        public void playAccompanySuccess()
        {
            native_playAccompanySuccess(this.nativeRef);
        }

        @Override
        public void sendRoomMsg(String content)
        {
            native_sendRoomMsg(this.nativeRef, content);
        }

        @Override
        public int enableCamera(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout)
        {
            return native_enableCamera(this.nativeRef, enable, channelIndex, ktvChannelLayout);
        }

        @Override
        public int enableMic(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout)
        {
            return native_enableMic(this.nativeRef, enable, channelIndex, ktvChannelLayout);
        }

        @Override
        public void applyJoinMultiLive(int anchorIndex, PublishingType publishingType)
        {
            native_applyJoinMultiLive(this.nativeRef, anchorIndex, publishingType);
        }

        @Override
        public void exitMultiLive()
        {
            native_exitMultiLive(this.nativeRef);
        }

        @Override
        public ArrayList<UserInfo> getRoomQueueInfo()
        {
            // The list object is created on the native side, and this method adds nothing to it.
            return native_getRoomQueueInfo(this.nativeRef);
        }

        @Override
        public KtvRoomState getKtvRoomState()
        {
            return native_getKtvRoomState(this.nativeRef);
        }

        @Override
        public int getKtvChorusSize()
        {
            return native_getKtvChorusSize(this.nativeRef);
        }

        @Override
        public PublishingType getKtvPublishType()
        {
            return native_getKtvPublishType(this.nativeRef);
        }

        @Override
        public void setAudioStream(int audioStream)
        {
            native_setAudioStream(this.nativeRef, audioStream);
        }

        @Override
        public int getAudioStream()
        {
            return native_getAudioStream(this.nativeRef);
        }

        /**
         * Every native method takes the handle first, then the Java method's own arguments. Under
         * the default JNI lookup, the symbols come from the package, the nested class name and
         * these method names, so renaming any of them breaks the link at the first call.
         */
        private native void nativeDestroy(long _nativeRef);
        private native void native_destroyKtv(long _nativeRef);
        private native void native_initKtv(long _nativeRef, String userId, String userName, String userStream, String roomName, String roomId, RoomType type);
        private native void native_setRoomMaster(long _nativeRef, UserInfo userMaster);
        private native void native_setLiveDelegate(long _nativeRef, KtvRoomLiveDelegate d);
        private native void native_setUiUpdateDelegate(long _nativeRef, KtvUiUpdateDelegate d);
        private native void native_receiveRoomMsg(long _nativeRef, String content, UserInfo userInfo);
        private native int native_agreeKaraoke(long _nativeRef, boolean isAgree);
        private native int native_onRoomMemberUpdated(long _nativeRef, MemberUpdateType memberUpdateType, UserInfo info);
        private native void native_karaokeOver(long _nativeRef, boolean afterUserInterrupt);
        private native int native_updateLyricInfo(long _nativeRef, byte[] data, boolean isOffset, String streamId);
        private native int native_applyJoinChorus(long _nativeRef);
        private native int native_applyJoinQueue(long _nativeRef, SingType singType, String coverFileName, PublishingType ktvPublishingType, int channelType);
        private native int native_applyJoinKtvQueue(long _nativeRef, SingType type, String songName);
        private native void native_publishingSuccess(long _nativeRef, String streamId, boolean enable);
        private native void native_playSuccess(long _nativeRef, boolean enable, String streamId);
        private native int native_startSinging(long _nativeRef);
        private native void native_onLoginCompletion(long _nativeRef, int error);
        private native void native_againLoginRoom(long _nativeRef);
        private native void native_syncKaraokeState(long _nativeRef);
        private native int native_receive(long _nativeRef, String content);
        private native MemberState native_getMemberState(long _nativeRef);
        private native MultiLiveState native_getMemberMultiLiveState(long _nativeRef);
        private native void native_playAccompanySuccess(long _nativeRef);
        private native void native_sendRoomMsg(long _nativeRef, String content);
        private native int native_enableCamera(long _nativeRef, boolean enable, int channelIndex, DeviceChannel ktvChannelLayout);
        private native int native_enableMic(long _nativeRef, boolean enable, int channelIndex, DeviceChannel ktvChannelLayout);
        private native void native_applyJoinMultiLive(long _nativeRef, int anchorIndex, PublishingType publishingType);
        private native void native_exitMultiLive(long _nativeRef);
        private native ArrayList<UserInfo> native_getRoomQueueInfo(long _nativeRef);
        private native KtvRoomState native_getKtvRoomState(long _nativeRef);
        private native int native_getKtvChorusSize(long _nativeRef);
        private native PublishingType native_getKtvPublishType(long _nativeRef);
        private native void native_setAudioStream(long _nativeRef, int audioStream);
        private native int native_getAudioStream(long _nativeRef);
    }
}
