/*
 * Checked exception, separate from java.util.concurrent's, with an optional message.
 */
package net.fenletix.utils;

public class TimeoutException extends Exception
{
    public TimeoutException() { super(); }

    public TimeoutException(String message) { super(message); }
}
