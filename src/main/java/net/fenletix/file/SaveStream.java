package net.fenletix.file;

import java.io.FileOutputStream;
import java.io.InputStream;

import net.fenletix.utils.Async;

public final class SaveStream {

    /**
     * Copies the stream into the file, telling progress the size of each chunk as an Integer,
     * then closes both.
     */
    public static void setData(InputStream in, FileOutputStream out, Async progress) throws Exception {
        // Both streams are closed on every exit; a failure partway leaves the file partly written.
        try (InputStream input = in; FileOutputStream output = out) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                // Each call gets the chunk's size, not a running total; a null progress only skips
                // reporting.
                if (progress != null) progress.update(bytesRead);
            }
        }
    }
}
