// Stand-in for the Flurry SDK's FlurryAgent: its Builder records the start (context, API key, log setting).
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static volatile Context context;
    public static volatile String apiKey;
    public static volatile boolean logEnabled;

    public static class Builder {
        private boolean logEnabled = true;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.apiKey = apiKey;
            FlurryAgent.context = context;
        }
    }
}
