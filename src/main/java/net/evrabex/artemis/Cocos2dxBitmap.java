package net.evrabex.artemis;

import android.content.Context;

/**
 * Holds the context the GL view was built with.
 */
class Cocos2dxBitmap
{
	private static Context sContext;

	public static void setContext(Context context)
	{
		sContext = context;
	}
}
