/*
 * Reads a whole file, named by a folder path and a file name, as UTF-8 text through ReadStream,
 * which also closes the stream.
 */
package net.fenletix.file;

import java.io.File;
import java.io.FileInputStream;

public final class ReadFile {

    private final File file;

    public ReadFile(String path, String fileName) {
        file = new File(path, fileName);
    }

    /**
     * @return the whole file as UTF-8 text
     */
    public String readTextFile() throws Exception {
        return new String(ReadStream.getData(new FileInputStream(file)), "UTF-8");
    }
}
