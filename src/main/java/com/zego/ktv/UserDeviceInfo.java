package com.zego.ktv;

/**
 * 用户设备信息.
 */
public final class UserDeviceInfo {

    /**
    * Constructor
    * @param mic_state
     * 麦克风状态.
    * @param camera_state
     * 相机状态.
    * @param index
     * 房间位置.
    * @param userId
     * 用户ID.
    */
    public UserDeviceInfo(int mic_state, int camera_state, int index, String userId)
    {
        // Mic and camera states are stored as plain ints, with no range check.
        mMicState = mic_state;
        mCameraState = camera_state;
        mIndex = index;
        mUserId = userId;
    }

    /**
     * All fields are final and package-visible, so instances never change once built.
     */
    final int mMicState;

    /**
     * 返回 mMicState 麦克风状态.
     * (non-javadoc)
     * 
     * @return 麦克风状态.
     */
    public int getMicState()
    {
        return mMicState;
    }

    final int mCameraState;

    /**
     * 返回 mCameraState 相机状态.
     * (non-javadoc)
     * 
     * @return 相机状态.
     */
    public int getCameraState()
    {
        return mCameraState;
    }

    /**
     * The seat index is stored as given; no base is enforced here, although onMultiLoading
     * documents seats as starting at 1.
     */
    final int mIndex;

    /**
     * 返回 mIndex 房间位置.
     * (non-javadoc)
     * 
     * @return 房间位置.
     */
    public int getIndex()
    {
        return mIndex;
    }

    final String mUserId;

    /**
     * 返回 mUserId 用户ID.
     * (non-javadoc)
     * 
     * @return 用户ID.
     */
    public String getUserId()
    {
        return mUserId;
    }

    @Override
    public String toString() {
        return "UserDeviceInfo{" +
                "mMicState=" + mMicState +
                ",mCameraState=" + mCameraState +
                ",mIndex=" + mIndex +
                ",mUserId=" + mUserId +
                "}";
    }

}
