// Stand-in for Firebase Crashlytics: the crash log; every logged line is kept in order. Needs the default FirebaseApp, as the real one does.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static final List<String> lines = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        if (FirebaseApp.defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public void log(String message) {
        lines.add(message);
    }
}
