package net.fenletix.utils;

import java.util.Arrays;

public final class Miscellaneous {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        // trim strips every character up to the space, so tabs and line breaks alone count as
        // blank.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Joins the entries in sorted order, so equal listings give equal strings whatever their
     * order; null gives the same "" as an empty array.
     */
    public static String arrayString2String(String[] array) {
        if (array == null) return "";
        // Sorting a clone keeps the caller's array in its order; {"b", "a"} gives "a\nb".
        String[] sorted = array.clone();
        Arrays.sort(sorted);
        return String.join("\n", sorted);
    }
}
