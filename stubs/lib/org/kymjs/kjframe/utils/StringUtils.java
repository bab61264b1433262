/*
 * Stand-in for KJFrame's StringUtils, written for this project: the two text checks the app
 * uses.
 */
package org.kymjs.kjframe.utils;

import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern EMAIL =
            Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    /** True for null, "" or text of only whitespace. */
    public static boolean isEmpty(CharSequence input) {
        if (input == null) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isWhitespace(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(CharSequence email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
