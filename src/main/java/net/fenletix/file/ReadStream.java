/*
 * Reads an input stream to its end into one byte array, 8192 bytes at a time, and closes the
 * stream afterwards, even when a read throws.
 */
package net.fenletix.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ReadStream {

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getData(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Only the bytesRead bytes of each read are copied, because a read can fill less than
            // the whole buffer.
            while ((bytesRead = input.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            return out.toByteArray();
        }
    }
}
