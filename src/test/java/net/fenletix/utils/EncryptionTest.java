/*
 * Checks that Encryption gives back the original bytes and stream contents when the same key is
 * used to decrypt, and that a mode number it does not accept, a blank key or the wrong key raises
 * GenericException.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    private final byte[] secret = "the quick brown fox jumps".getBytes();

    @Test
    public void bytesAndStreamsComeBackWithTheSameKey() throws Exception {
        byte[] encrypted = new Encryption("my key", Encryption.TO_ENCRYPT).get(secret);
        // The encrypted bytes must differ from the input.
        assertFalse(Arrays.equals(secret, encrypted));
        assertArrayEquals(secret, new Encryption("my key", Encryption.TO_DECRYPT).get(encrypted));

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // The sink is read only after try-with-resources has closed the stream, so anything the
        // stream held back until close is included.
        try (OutputStream out = new Encryption("another key", Encryption.TO_ENCRYPT).getOutputStream(sink)) {
            out.write(secret);
        }
        byte[] back = new Encryption("another key", Encryption.TO_DECRYPT)
                .getInputStream(new ByteArrayInputStream(sink.toByteArray())).readAllBytes();
        assertArrayEquals(secret, back);
    }

    @Test
    public void badTypeEmptyKeyAndWrongKeyThrow() {
        assertThrows(GenericException.class, () -> new Encryption("my key", 3));
        // A key made only of whitespace is rejected.
        assertThrows(GenericException.class, () -> new Encryption(" ", Encryption.TO_ENCRYPT));
        byte[] encrypted = new Encryption("my key", Encryption.TO_ENCRYPT).get(secret);
        // Decrypting with another key throws instead of returning wrong bytes.
        assertThrows(GenericException.class, () -> new Encryption("not my key", Encryption.TO_DECRYPT).get(encrypted));
    }
}
