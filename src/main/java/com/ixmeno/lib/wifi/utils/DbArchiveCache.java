/*
 * Holds a read-only SQLite handle for one fixed path, opened lazily and only when the file exists.
 */
package com.ixmeno.lib.wifi.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * файл базы SQLite, открываемый только когда он есть
 */
public class DbArchiveCache
{
	protected final String sPath;

	protected SQLiteDatabase oDb;

	protected DbArchiveCache(String sPath)
	{
		this.sPath = sPath;
	}

	public synchronized void open()
	{
		if (oDb == null && new File(sPath).exists())
			oDb = SQLiteDatabase.openDatabase(sPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public synchronized void close()
	{
		if (oDb != null)
			oDb.close();
		// Cleared so that the next open() opens the file again.
		oDb = null;
	}
}
