package net.fenletix.utils;

/**
 * Generic exception class.
 *
 */
public final class GenericException extends RuntimeException {
    
    /**
     * Unchecked, so methods may throw it without forcing callers to catch it.
     */
    private static final long serialVersionUID = 1L;   
    
    /**
     * Constructor.
     *
     * @param msg The error message.
     */       
    public GenericException(String msg) {
	super(msg);
    }
}
