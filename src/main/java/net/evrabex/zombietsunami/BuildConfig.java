package net.evrabex.zombietsunami;

public final class BuildConfig { 
	public static final String APPLICATION_ID = "net.evrabex.zombietsunami";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;

	public static final int TARGET_PUBLISHER = 0;
	public static final int TARGET_PUBLISHER_EVRABEX = 0;
	public static final int TARGET_PUBLISHER_ZPLAY = 1;

	public static final int TARGET_VENDOR = 0;
	public static final int TARGET_VENDOR_GOOGLE = 0;
	public static final int TARGET_VENDOR_AMAZON = 1;
	public static final int TARGET_VENDOR_ZPLAY = 2;

	public static final int VERSION_CODE = 203;
	public static final String VERSION_NAME = "4.5.134";
}
