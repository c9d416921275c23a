package net.fenletix.various;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so the library needs no R of the app.
 */
public final class MyResources {

    public static String getString(String name, Context context) {
        return context.getString(getIdentifier(name, "string", context));
    }

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getLayout(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getAttr(String name, Context context) {
        return getIdentifier(name, "attr", context);
    }

    private static int getIdentifier(String name, String type, Context context) {
        // Gives 0 when no resource of that name and type exists in the package; getString then
        // throws Resources.NotFoundException instead of returning null.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
