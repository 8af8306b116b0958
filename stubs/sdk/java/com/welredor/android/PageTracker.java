// Stand-in for the Welredor analytics SDK (com.welredor.android): PageTracker, one tracked page view.
// It records its properties and whether it is paused or closed.
package com.welredor.android;

public final class PageTracker {
    private final EventProperties properties;
    private boolean paused;
    private boolean closed;

    PageTracker(EventProperties properties) {
        this.properties = properties;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void close() {
        closed = true;
    }

    public EventProperties getProperties() {
        return properties;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
