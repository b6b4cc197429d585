/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves: it knows
 * whether it is connected, and talks to no service.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected = false;

    public void connect () {
        connected = true;
    }

    public void disconnect () {
        connected = false;
    }

    public boolean isConnected () {
        return connected;
    }

    public static class Builder {
        public Builder (Context context) {
        }

        public Builder addApi (Object api) {
            return this;
        }

        public GoogleApiClient build () {
            return new GoogleApiClient();
        }
    }
}
