/*
 * Reads build flags by reflection from a generated BuildConfig class, so this module needs no
 * compile-time link to that class. Each static constant below calls get once when this class
 * loads. If the application singleton does not exist yet, get returns false for DEBUG and 0 for
 * every other name.
 */
package net.evrabex.artemis;

import android.util.Log;

import java.lang.reflect.Field;

public final class MobiBuildConfig {

    public static Object get(String name) {
        try {

            // The fallback values keep the casts on the constants below from unboxing null when
            // the application does not exist yet.
            if (MobiApplication.getInstance() == null) {
                Log.e("MobiBuildConfig", "Application is null! Field name : " + name);

                if (name.compareTo("DEBUG") == 0) return false;
                if (name.compareTo("TARGET_VENDOR") == 0) return 0;
                if (name.compareTo("TARGET_PUBLISHER") == 0) return 0;
                return 0;
            }

	        String packageName = "net.evrabex.zombietsunami";
	        if (packageName.startsWith("net.evrabex.edge.")) {
		        packageName = "net.evrabex.edge";
	        } else {
		        packageName = "net.evrabex.zombietsunami";
	        }
	        
            // Read the field from the app's generated BuildConfig class
            final Class<?> cls = Class.forName(packageName + ".BuildConfig");
            final Field field = cls.getField(name);
            // The receiver is null because BuildConfig fields are static.
            return field.get(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure, such as a missing class or field, is printed and yields null.
        return null;
    }

    /**
     * The cast unboxes the Object returned by get, so the field read must hold a Boolean.
     */
    public static final boolean DEBUG = (boolean) get("DEBUG");

    public static final int TARGET_VENDOR_GOOGLE = (int) get("TARGET_VENDOR_GOOGLE");
    public static final int TARGET_VENDOR_AMAZON = (int) get("TARGET_VENDOR_AMAZON");
    public static final int TARGET_VENDOR_ZPLAY = (int) get("TARGET_VENDOR_ZPLAY");

    public static final int TARGET_PUBLISHER_EVRABEX = (int) get("TARGET_PUBLISHER_EVRABEX");
    public static final int TARGET_PUBLISHER_ZPLAY = (int) get("TARGET_PUBLISHER_ZPLAY");

    public static final int TARGET_VENDOR = (int) get("TARGET_VENDOR");
    public static final int TARGET_PUBLISHER = (int) get("TARGET_PUBLISHER");
}
