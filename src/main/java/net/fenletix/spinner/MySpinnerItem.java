/*
 * Holds a fixed pair of strings, an id and a text, set once by the constructor and only read
 * afterwards.
 */
package net.fenletix.spinner;

public final class MySpinnerItem {

    private final String id;
    private final String text;

    public MySpinnerItem(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
