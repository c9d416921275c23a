package net.fenletix.file;

import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

public final class FileUtils {

    /**
     * The device's primary shared storage, which Sdcard must not take for the removable card.
     */
    public static File getInternalPath() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * @return the MIME type that the file name's extension stands for, or null when unknown
     */
    public static String getMiMeType(String path) {
        // guessContentTypeFromName reads only the name, never the contents, so a file that does
        // not exist still gets a type.
        return URLConnection.guessContentTypeFromName(path);
    }
}
