/*
 * Lazily created singleton for the reviews database file. The Context of the first getInstance
 * call fixes the path, and later contexts are ignored.
 */
package com.ixmeno.lib.wifi.utils;

import android.content.Context;

/**
 * база отзывов
 */
public class DbReviewArchiveCache extends DbArchiveCache
{
	private static DbReviewArchiveCache oInstance;

	private DbReviewArchiveCache(Context oContext)
	{
		super(getPath(oContext));
	}

	public static synchronized DbReviewArchiveCache getInstance(Context oContext)
	{
		if (oInstance == null)
			oInstance = new DbReviewArchiveCache(oContext);
		return oInstance;
	}

	public static String getPath(Context oContext)
	{
		return oContext.getDatabasePath("reviews.db").getPath();
	}
}
