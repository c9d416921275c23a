package net.fenletix.text;

public final class ReplaceText {

    /**
     * Replaces every occurrence of the literal from with to.
     */
    public static String replace(String text, String from, String to) {
        // Literal, not a regex; null text, from or to throws NullPointerException.
        return text.replace(from, to);
    }
}
