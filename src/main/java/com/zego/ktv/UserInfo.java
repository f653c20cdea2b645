package com.zego.ktv;

/**
 * Immutable record of a user's identity, song and stream. All fields are final and
 * package-visible.
 */
public final class UserInfo {

    /**
    * Constructor
    * @param userId
     * 用户ID.
    * @param userName
     * 用户昵称.
    * @param songName
     * 歌名.
    * @param streamInfo
     * 流名.
    * @param solo
     * 领唱标记.
    * @param chorusMax
     * 合唱总数.
    * @param publishingType
     * 推流类型.
     *               {@link PublishingType}.
    */
    public UserInfo(String userId, String userName, String songName, String streamInfo, int solo, int chorusMax, int publishingType)
    {
        mUserId = userId;
        mUserName = userName;
        mSongName = songName;
        mStreamInfo = streamInfo;
        // solo, chorusMax and publishingType are stored exactly as given, without validation.
        mSolo = solo;
        mChorusMax = chorusMax;
        mPublishingType = publishingType;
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

    final String mUserName;

    /**
     * 返回 mUserName 用户昵称.
     * (non-javadoc)
     * 
     * @return 用户昵称.
     */
    public String getUserName()
    {
        return mUserName;
    }

    final String mSongName;

    /**
     * 返回 mSongName 歌名.
     * (non-javadoc)
     * 
     * @return 歌名.
     */
    public String getSongName()
    {
        return mSongName;
    }

    final String mStreamInfo;

    /**
     * 返回 mStreamInfo 流名.
     * (non-javadoc)
     * 
     * @return 流名.
     */
    public String getStreamInfo()
    {
        return mStreamInfo;
    }

    /**
     * The lead-singer flag is held as an int rather than a boolean.
     */
    final int mSolo;

    /**
     * 返回 mSolo 领唱标记.
     * (non-javadoc)
     * 
     * @return 领唱标记.
     */
    public int getSolo()
    {
        return mSolo;
    }

    final int mChorusMax;

    /**
     * 返回 mChorusMax 合唱总数.
     * (non-javadoc)
     * 
     * @return 合唱总数.
     */
    public int getChorusMax()
    {
        return mChorusMax;
    }

    /**
     * Holds a PublishingType as an int; no conversion to or from the enum happens here.
     */
    final int mPublishingType;

    /**
     * 返回 mPublishingType 推流类型.
     * (non-javadoc)
     * 
     * @return 推流类型
     */
    public int getPublishingType()
    {
        return mPublishingType;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "mUserId=" + mUserId +
                ",mUserName=" + mUserName +
                ",mSongName=" + mSongName +
                ",mStreamInfo=" + mStreamInfo +
                ",mSolo=" + mSolo +
                ",mChorusMax=" + mChorusMax +
                ",mPublishingType=" + mPublishingType +
                "}";
    }

}
