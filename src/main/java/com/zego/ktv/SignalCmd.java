package com.zego.ktv;

/**
 * Pairs a sequence number with a command string. Both fields are final, so an instance never
 * changes after construction.
 */
public final class SignalCmd {

    /**
    * Constructor
    * @param seq
     * 序列号.
    * @param command
     * 自定义字符串.
    */
    public SignalCmd(int seq, String command)
    {
        mSeq = seq;
        mCommand = command;
    }

    final int mSeq;

    /**
     * 返回 mSeq 序列号.
     * (non-javadoc)
     * 
     * @return 序列号.
     */
    public int getSeq()
    {
        return mSeq;
    }

    final String mCommand;

    /**
     * 返回 mCommand 自定义字符串.
     * (non-javadoc)
     * 
     * @return 自定义字符串.
     */
    public String getCommand()
    {
        return mCommand;
    }

    @Override
    public String toString() {
        // String concatenation prints a null command as "null" rather than throwing.
        return "SignalCmd{" +
                "mSeq=" + mSeq +
                ",mCommand=" + mCommand +
                "}";
    }

}
