package com.zenvovo.imprivatalib;

public class StringUtils {

    /**
     * Returns one new array holding the given arrays' strings in order; null arrays are skipped.
     */
    public static String[] combineStringArray(String[]... arrays) {
        int length = 0;
        for (String[] array : arrays)
            if (array != null) length += array.length;
        String[] result = new String[length];
        int pos = 0;
        for (String[] array : arrays) {
            if (array == null) continue;
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }
}
