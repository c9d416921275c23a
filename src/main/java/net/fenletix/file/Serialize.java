package net.fenletix.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.fenletix.utils.MyLog;

/**
 * Stores objects by Java serialization in a folder, or in the app's files dir when it is null.
 */
public final class Serialize {

    private static final String className = Serialize.class.getName();

    public static boolean save(Object object, String fileName, String folder, Context context) {
        // The file is created or truncated before writing, so a failed write can leave a partial
        // file, which read then reports as null.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(getFile(fileName, folder, context)))) {
            out.writeObject(object);
            return true;
        } catch (Throwable t) {
            MyLog.e(className, "save", t);
            return false;
        }
    }

    /**
     * @return the stored object, or null when the file is missing or cannot be read
     */
    public static Object read(String fileName, String folder, Context context) {
        File file = getFile(fileName, folder, context);
        // Checked first so a missing file gives null without logging an error.
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Throwable t) {
            MyLog.e(className, "read", t);
            return null;
        }
    }

    public static boolean delete(String fileName, String folder, Context context) {
        // False when the file is missing or cannot be removed.
        return getFile(fileName, folder, context).delete();
    }

    private static File getFile(String fileName, String folder, Context context) {
        // A null folder means the app's private files dir; a given folder is used as is and must
        // already exist for save.
        return new File(folder == null ? context.getFilesDir() : new File(folder), fileName);
    }
}
