// Stand-in for FMOD's Java glue (org.fmod.FMOD): init keeps the context the sound engine uses, close lets it go; both are counted.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static volatile Context context;
    public static volatile int inits = 0;
    public static volatile int closes = 0;

    public static void init(Context appContext) {
        context = appContext;
        inits++;
    }

    public static void close() {
        context = null;
        closes++;
    }
}
