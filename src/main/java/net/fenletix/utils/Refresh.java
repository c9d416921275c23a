/*
 * Callback pair: doRefresh takes an untyped argument; refreshFinished takes none.
 */
package net.fenletix.utils;

public interface Refresh {
    void doRefresh(Object object);

    void refreshFinished();
}
