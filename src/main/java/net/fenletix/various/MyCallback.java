/*
 * Abstract callback whose perform receives an int code and untyped data.
 */
package net.fenletix.various;

public abstract class MyCallback {
    public abstract void perform(int which, Object data);
}
