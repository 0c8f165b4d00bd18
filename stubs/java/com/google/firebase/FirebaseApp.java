// Stand-in for Firebase's FirebaseApp: initializeApp records the context and makes the default app the other Firebase stand-ins need.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static volatile FirebaseApp defaultApp;
    public static volatile int initializations = 0;

    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        initializations++;
        defaultApp = new FirebaseApp(context);
        return defaultApp;
    }
}
