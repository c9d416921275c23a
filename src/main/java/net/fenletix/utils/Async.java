/*
 * Callback with one method that receives a result as an untyped Object.
 */
package net.fenletix.utils;

public interface Async {

    void update(Object retVal);
}
