/*
 * Checks mainland mobile numbers, and converts between text and the Base64 of its UTF-8 bytes,
 * with no line breaks.
 */
package com.belmera.afterdrivingdriver.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class StringHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobilePhone(String phone) {
        // E.g. "13800138000" matches; "1390013999" has ten digits and fails, and null fails too.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static String base64Encryption(String str) {
        return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String base64Decode(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP), UTF8);
    }
}
