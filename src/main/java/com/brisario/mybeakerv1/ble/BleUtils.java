package com.brisario.mybeakerv1.ble;

import java.nio.charset.StandardCharsets;

public class BleUtils {

    /**
     * UTF-8 text of the bytes; with simplifyNewLine, "\r\n" becomes "\n".
     */
    public static String bytesToText(byte[] bytes, boolean simplifyNewLine) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        return simplifyNewLine ? text.replace("\r\n", "\n") : text;
    }

    /**
     * Two hex digits per byte, separated by spaces: "48 69".
     */
    public static String bytesToHex2(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
