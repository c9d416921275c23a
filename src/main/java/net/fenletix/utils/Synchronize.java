/*
 * Single shared instance exposing three distinct, never-replaced objects, returned as Object, so
 * separate code paths can synchronize on the same monitor by calling the same accessor.
 */
package net.fenletix.utils;

public final class Synchronize {
    private final static Synchronize instance = new Synchronize();
    private final StringBuilder sync1 = new StringBuilder(0);
    private final StringBuilder sync2 = new StringBuilder(0);
    private final StringBuilder sync3 = new StringBuilder(0);

    private Synchronize() {

    }

    public static Synchronize getInstance() {
        return instance;
    }

    public synchronized Object sync1() {
        return sync1;
    }

    public synchronized Object sync2() {
        return sync2;
    }

    public synchronized Object sync3() {
        return sync3;
    }
}
