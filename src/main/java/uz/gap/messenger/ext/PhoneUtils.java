/*
 * Formats twelve-character phone numbers into spaced groups, and strips any characters outside an
 * allowed set.
 */
package uz.gap.messenger.ext;

import kotlin.text.StringsKt;

public final class PhoneUtils {
    public static final String formatPhoneNumber(String phone) {
        if (phone.length() != 12) {
            return phone;
        }
        String res = "+";
        int i = 0;
        for (int index = 0; index < phone.length(); index++) {
            char c = phone.charAt(index);
            int count = i + 1;
            // A space goes before indexes 3, 5, 8 and 10, so "998901234567" becomes "+998 90 123
            // 45 67"; phone must be non-null.
            if (i == 3 || i == 5 || i == 8 || i == 10) {
                res = (res + " ");
            }
            res = (res + c);
            i = count;
        }
        return res;
    }

    public static String filterDigits$default(String phone, boolean allowPlus, boolean allowStar, int mask, Object marker) {
        // Bridge for default arguments: bit 2 of mask resets allowPlus to false and bit 4 resets
        // allowStar to false; marker is ignored.
        return filterDigits(phone, (mask & 2) != 0 ? false : allowPlus, (mask & 4) != 0 ? false : allowStar);
    }

    public static final String filterDigits(String phone, boolean allowPlus, boolean allowStar) {
        if (phone == null) {
            return "";
        }
        StringBuilder res = new StringBuilder(phone);
        String chars = "0123456789";
        if (allowPlus) {
            chars = chars + "+";
        }
        if (allowStar) {
            chars = chars + "*#";
        }
        // Walking backward means a deletion never shifts the indexes still to be visited. With
        // only allowPlus set, "+998 (90)*1" becomes "+998901"; allowStar admits both * and #.
        for (int i = res.length() - 1; i >= 0; i--) {
            CharSequence symbol = res.substring(i, i + 1);
            if (!StringsKt.contains(chars, symbol, false)) {
                res.deleteCharAt(i);
            }
        }
        return res.toString();
    }
}
