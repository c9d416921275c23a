package net.fenletix.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Class for object encryption.
 *
 */
public final class Encryption {

    private final String className = getClass().getName();
    
    /** The TO ENCRYPT. */
    public final static int TO_ENCRYPT = 1;
    
    /** The TO DECRYPT. */
    public final static int TO_DECRYPT = 2;
    
    /** The cipher. */
    private Cipher cipher;
    
    /** The type. */
    int type;    
    
    /** The cipher output stream. */
    CipherOutputStream cipherOutputStream;
    
    /** The cipher input stream. */
    CipherInputStream cipherInputStream;

    /**
     * Constructor.
     *
     * @param key4Encryption the encryption key
     * @param type the type
     * @param encType the secret key algorithm
     * @throws GenericException the generic exception
     */
    public Encryption(String key4Encryption, int type, String encType) throws GenericException {
	try {
            // The two constants equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, because type is
            // passed straight to cipher.init.
            if (type != TO_ENCRYPT && type != TO_DECRYPT) {
                throw new Exception("error on type: " + type + ". Possible values are Encryption.TO_ENCRYPT or Encryption.TO_DECRYPT");
            }

            this.type = type;

            if (Miscellaneous.isEmpty(key4Encryption)) {
                throw new Exception("error on encryption key: can't be null or blank");
            }

            // The salt is made from the key's first characters, all but the last, each cut to its
            // low 8 bits. Remaining positions get a fixed byte. A key "abc" gives 'a', 'b' and six
            // fixed bytes, with an iteration count of 6.
            byte[] salt = new byte[8];
            int key4EncryptionLength = key4Encryption.length() - 1;

            for (int i = 0; i < 8; i++) {
                if (i >= key4EncryptionLength) {
                    salt[i] = (byte) 0x99 + (byte) 0x02;
                }
                else {
                    salt[i] = (byte) key4Encryption.charAt(i);
                }
            }

            // a one-character key still needs a positive count
            int iterationCount = Math.max(key4EncryptionLength * 3, 1);
            KeySpec keySpec = new PBEKeySpec(key4Encryption.toCharArray(), salt, iterationCount);
            // Salt and count come from the key alone, so decryption works only with the same key
            // string and encType used to encrypt.
            SecretKey key = SecretKeyFactory.getInstance(encType).generateSecret(keySpec);

            this.cipher = Cipher.getInstance(key.getAlgorithm());
            
            // The cipher is initialised with this spec, so both directions use the same salt and
            // this fixed count.
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, 19);
            this.cipher.init(type, key, paramSpec);
	}
	catch (Throwable t) {
            // Any failure, including a bad type or an empty key, is logged and rethrown as
            // GenericException.
            MyLog.e(className, "constructor", t);
            throw new GenericException(t.toString());
	}
    }

    /**
     * Constructor.
     *
     * @param key4Encryption the encryption key
     * @param type the type
     * @throws GenericException the generic exception
     */    
    public Encryption(String key4Encryption, int type) throws GenericException {
        this(key4Encryption, type, "PBEWithMD5AndDES");
    }

    /**
     * Gets the encrypted/decrypted object.
     *
     * @param source the source
     * @return the byte[]
     * @throws GenericException the generic exception
     */
    public byte[] get(byte[] source) throws GenericException {
        byte[] result = null;

        try {
            // doFinal processes the whole array at once and resets the cipher, so get can be
            // called again for another message.
            result = this.cipher.doFinal(source);
        }
        catch (Throwable t) {
            MyLog.e(className, "get", t);
            throw new GenericException(t.getMessage());
        }
        
        return result;
    }
    
    /**
     * Gets the type.
     *
     * @return the type
     */
    public int getType() {
	return type;
    }

    /**
     * Gets the output stream.
     *
     * @param out the out
     * @return the output stream
     */
    public synchronized CipherOutputStream getOutputStream(OutputStream out) {
	// Only the first call builds the stream; later calls return it and ignore their argument. The
	// stream shares this cipher with get and getInputStream.
	if (cipherOutputStream == null) {
            cipherOutputStream = new CipherOutputStream(out, cipher); 
        }

        return cipherOutputStream;
    }

    /**
     * Gets the input stream.
     *
     * @param in the in
     * @return the input stream
     */
    public synchronized CipherInputStream getInputStream(InputStream in) {
	if (cipherInputStream == null) {
            cipherInputStream = new CipherInputStream(in, cipher); 
        }
	
        return cipherInputStream;
    }
}
