/*
 * Wi-Fi points database whose most recently constructed instance is published through a static
 * field. getSize opens it lazily and counts the rows of the spots table, giving 0 when the file is
 * absent. isReady checks that count.
 */
package com.ixmeno.lib.wifi.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * база точек Wi-Fi
 */
public class DbGeoArchiveCache extends DbArchiveCache
{
	private static DbGeoArchiveCache oInstance;

	/**
	 * создаётся приложением при старте
	 */
	public DbGeoArchiveCache(Context oContext)
	{
		super(getPath(oContext));
		oInstance = this;
	}

	public static DbGeoArchiveCache getInstance()
	{
		return oInstance;
	}

	public static String getPath(Context oContext)
	{
		return oContext.getDatabasePath("spots.db").getPath();
	}

	public synchronized void deleteDB()
	{
		// Closed first so that no handle stays open on the deleted file.
		close();
		SQLiteDatabase.deleteDatabase(new File(sPath));
	}

	/**
	 * число точек
	 */
	public synchronized long getSize()
	{
		open();
		return oDb == null ? 0 : DatabaseUtils.queryNumEntries(oDb, "spots");
	}

	/**
	 * база есть и в ней есть точки
	 */
	public boolean isReady()
	{
		return getSize() > 0;
	}
}
