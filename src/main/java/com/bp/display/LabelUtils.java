package com.bp.display;

import android.text.TextUtils;

public class LabelUtils {

    /**
     * The upper-case first letter of the label, or "#" when it does not start with a letter A-Z.
     */
    public static String getGroupKey(String label) {
        if (TextUtils.isEmpty(label) || label.trim().isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(label.trim().charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }
}
