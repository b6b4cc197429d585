/*
 * Stand-in for Google App Indexing's Action: a type, title, web URL and app URI. Two actions made
 * from the same four values are equal, so the one that ends a view matches the one that started it.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Arrays;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final Object[] values;

    private Action (Object[] values) {
        this.values = values;
    }

    public static Action newAction (String type, String title, Uri webUrl, Uri appUri) {
        return new Action(new Object[] {type, title, webUrl, appUri});
    }

    @Override
    public boolean equals (Object other) {
        return other instanceof Action && Arrays.equals(values, ((Action) other).values);
    }

    @Override
    public int hashCode () {
        return Arrays.hashCode(values);
    }
}
