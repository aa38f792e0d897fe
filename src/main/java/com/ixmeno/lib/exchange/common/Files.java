/*
 * Copies bytes into a destination file, either from an app asset or from a gzip archive it
 * decompresses. Both paths share one copy loop that reports to OnStatus: onStart, then onProgress
 * once per buffer, then onFinish. An exception becomes onError instead, which can come after
 * onStart if writing fails midway.
 */
package com.ixmeno.lib.exchange.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * работа с файлами
 */
public class Files
{
	/**
	 * ход копирования файла
	 */
	public interface OnStatus
	{
		void onStart();

		void onProgress(long nPos, long nSize);

		void onFinish();

		void onError(String sReason);
	}

	/**
	 * копировать файл из ассетов
	 */
	public static void copyFileFromAssets(Context oContext, String sAsset, String sDest, OnStatus oStatus)
	{
		try (InputStream oIn = oContext.getAssets().open(sAsset))
		{
			// The same stream is passed as both source and data, so progress counts the bytes
			// written.
			copy(oIn, oIn, sDest, oStatus);
		}
		catch (Exception e)
		{
			oStatus.onError(e.toString());
		}
	}

	/**
	 * распаковать gzip-архив базы, ход - по байтам архива
	 */
	public static void extractDBFile(String sArchive, String sDest, OnStatus oStatus)
	{
		try (InputStream oIn = new FileInputStream(sArchive))
		{
			// Progress follows the compressed bytes read from the archive, not the output. A bad
			// gzip header throws here, before onStart.
			copy(oIn, new GZIPInputStream(oIn), sDest, oStatus);
		}
		catch (Exception e)
		{
			oStatus.onError(e.toString());
		}
	}

	/**
	 * копировать oData в файл; ход - по прочитанным байтам oSource
	 */
	private static void copy(InputStream oSource, InputStream oData, String sDest, OnStatus oStatus) throws Exception
	{
		long nSize = oSource.available();
		new File(sDest).getParentFile().mkdirs();
		oStatus.onStart();
		try (OutputStream oOut = new FileOutputStream(sDest))
		{
			byte[] aBuf = new byte[8192];
			int nRead;
			while ((nRead = oData.read(aBuf)) > 0)
			{
				oOut.write(aBuf, 0, nRead);
				// Position is the start size minus what is still available: a size of 10000 with
				// 1808 bytes left gives 8192 of 10000.
				oStatus.onProgress(nSize - oSource.available(), nSize);
			}
		}
		oStatus.onFinish();
	}

	/**
	 * имя файла из пути
	 */
	public static String extractFileName(String sPath)
	{
		// With no '/' the index is -1, so the whole string is returned.
		return sPath.substring(sPath.lastIndexOf('/') + 1);
	}

	/**
	 * папка внешних файлов приложения
	 */
	public static String getExternalPath(Context oContext)
	{
		return oContext.getExternalFilesDir(null).getPath();
	}
}
