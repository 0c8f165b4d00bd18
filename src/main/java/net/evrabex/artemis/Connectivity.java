/*
 * Reports whether the device has network access, and of what kind. Before registerNetworkCallback
 * runs, isConnected polls the active NetworkInfo. Once it has run, isConnected returns a cached
 * flag that the default-network callback sets in onAvailable and clears in onLost. The fast,
 * mobile and Wi-Fi checks always poll the active NetworkInfo and classify it by transport type and
 * mobile subtype.
 */
package net.evrabex.artemis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Connectivity
{
	/**
	 * Once true, isConnected stops polling and returns m_isNetworkConnected instead.
	 */
	private static boolean m_callbackInitialized = false;
	/**
	 * Starts false, so isConnected returns false after registration until the first onAvailable
	 * callback arrives.
	 */
	private static boolean m_isNetworkConnected = false;
	
	public static void registerNetworkCallback()
	{
		// The flag is set before registration is tried, so if registration throws, the catch
		// leaves m_isNetworkConnected false and isConnected keeps returning false from then on.
		m_callbackInitialized = true;
		
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) MobiActivity.getInstance().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback()
		    {
                @Override
                public void onAvailable(Network network)
                {
                    if (MobiBuildConfig.DEBUG)
                    	Log.e("Connectivity", "The default network is now: " + network);
                    // The callback runs on a system thread, not the caller's, so the flag can
                    // change between two isConnected calls.
                    m_isNetworkConnected = true;
                }

                @Override
                public void onLost(Network network)
                {
                    if (MobiBuildConfig.DEBUG)
                    	Log.e("Connectivity", "The application no longer has a default network. The last default network was " + network);
                	m_isNetworkConnected = false;
                }
		    });		    
		}
		catch (Exception e)
		{
        	m_isNetworkConnected = false;
		}
	}
	
    public static NetworkInfo getNetworkInfo(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active; every caller below
        // checks for null before use.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context)
    {
    	NetworkInfo info = getNetworkInfo(context);
    	// getNetworkInfo is still called when the callback is active, but its result is used only
    	// in the polling branch.
    	return m_callbackInitialized ? m_isNetworkConnected : (info != null && info.isConnected());
    }

    public static boolean isConnectedFast(Context context)
    {
    	NetworkInfo info = getNetworkInfo(context);
    	// All three conditions must hold. For example, a connected mobile network on EDGE gives
    	// false, and a connected one on LTE gives true.
    	return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype()));
    }

    public static boolean isConnectedMobile(Context context)
    {
    	NetworkInfo info = getNetworkInfo(context);
    	return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context)
    {
    	NetworkInfo info = getNetworkInfo(context);
    	return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
    
    /**
     * Wi-Fi always counts as fast. Mobile counts as fast only for the subtypes listed as true
     * below. Every other transport type is slow.
     */
    public static boolean isConnectionFast(int type, int subType)
    {
        if (type == ConnectivityManager.TYPE_WIFI)
        {
                return true;
        }
        else if (type == ConnectivityManager.TYPE_MOBILE)
        {
            switch (subType)
            {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            // Any subtype not listed here falls through to false along with UNKNOWN, including
            // subtypes newer than this list.
            default:
                    return false;
            }
        }
        else
        {
                return false;
        }
    }
}
