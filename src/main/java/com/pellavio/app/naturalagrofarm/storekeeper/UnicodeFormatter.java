package com.pellavio.app.naturalagrofarm.storekeeper;

public class UnicodeFormatter {

    /**
     * Two hex digits of the byte, e.g. 0x4f gives "4f".
     */
    public static String byteToHex(byte b) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        return new String(new char[]{hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]});
    }
}
