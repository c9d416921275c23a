/*
 * Unchecked exception carrying a message; callers need not declare it.
 */
package net.fenletix.utils;

public final class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException(String msg) {
		super(msg);
	}
}
