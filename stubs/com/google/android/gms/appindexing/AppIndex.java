/*
 * Stand-in for Google App Indexing's AppIndex, which no registry here serves: AppIndexApi keeps the
 * actions in view on this device instead of reporting them to Google. start and end need a
 * connected client.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndex AppIndexApi = new AppIndex();

    /**
     * Pairs of a client and an action that it put in view.
     */
    private final List<List<Object>> inView = new ArrayList<>();

    private AppIndex () {
    }

    public void start (GoogleApiClient client, Action action) {
        check(client);
        inView.add(Arrays.asList(client, action));
    }

    public void end (GoogleApiClient client, Action action) {
        check(client);
        if (!inView.remove(Arrays.asList(client, action))) {
            throw new IllegalStateException("Action was not started");
        }
    }

    public boolean isInView (GoogleApiClient client, Action action) {
        return inView.contains(Arrays.asList(client, action));
    }

    private static void check (GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }
}
