package net.podcast.utils;

/**
 * Called back when a background job, such as the status check, is ready.
 */
public interface UpdateMe {

    /**
     * The object's type depends on the job; receivers cast it themselves.
     */
    void ready(Object object);
}
