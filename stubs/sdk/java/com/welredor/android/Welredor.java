// Stand-in for the Welredor analytics SDK (com.welredor.android): the Welredor facade. It records the
// pages it is asked to track and sends nothing.
package com.welredor.android;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Welredor {
    private final List<PageTracker> trackedPages = new ArrayList<>();

    private Welredor() {
    }

    public synchronized PageTracker trackPage(EventProperties properties, String name, Uri uri, Uri referrer) {
        PageTracker tracker = new PageTracker(properties);
        trackedPages.add(tracker);
        return tracker;
    }

    public synchronized List<PageTracker> getTrackedPages() {
        return Collections.unmodifiableList(new ArrayList<>(trackedPages));
    }

    public static final class Builder {
        private Context context;
        private UUID apiKey;
        private UUID workspaceId;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder apiKey(UUID apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder workspaceId(UUID workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        public Welredor build() {
            if (context == null || apiKey == null || workspaceId == null) {
                throw new IllegalStateException("context, apiKey and workspaceId are required");
            }
            return new Welredor();
        }
    }
}
