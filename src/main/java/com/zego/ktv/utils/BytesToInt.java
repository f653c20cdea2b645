/*
 * Splits an int into its four big-endian bytes.
 */
package com.zego.ktv.utils;

public class BytesToInt {

    /**
     * Four bytes, most significant first (network order, as ByteBuffer.getInt reads them).
     */
    public static byte[] intToBytes(int value) {
        // Example: 0x01020304 gives {1, 2, 3, 4}; -1 gives four bytes of 0xFF.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
