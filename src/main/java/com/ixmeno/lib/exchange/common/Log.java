package com.ixmeno.lib.exchange.common;

/**
 * лог приложения под одним тегом
 */
public class Log
{
	public static final String TAG = "ixmeno";

	public static void d(String sMessage)
	{
		android.util.Log.d(TAG, sMessage);
	}
}
