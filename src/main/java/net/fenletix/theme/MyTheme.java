/*
 * Pairs a theme id with a primary colour string, both final and set once by the constructor;
 * nothing here parses or checks the colour.
 */
package net.fenletix.theme;

public final class MyTheme {

    private final String id;
    /**
     * A colour that Color.parseColor accepts, such as "#3F51B5".
     */
    private final String primaryColor;

    public MyTheme(String id, String primaryColor) {
        this.id = id;
        this.primaryColor = primaryColor;
    }

    public String getId() {
        return id;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }
}
