package com.mivatro.recordvideo.utils;

public class CRC16M {

    /**
     * The bytes as upper-case hex, two digits each, e.g. {0xBB, 0x01} gives "BB01".
     */
    public static String getBufHexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
