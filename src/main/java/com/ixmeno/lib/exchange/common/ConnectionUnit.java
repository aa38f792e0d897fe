/*
 * Downloads one file by HTTP GET into a local directory and reports success as a boolean, creating
 * the directory as needed; a thrown error is logged and the partly written file is deleted.
 */
package com.ixmeno.lib.exchange.common;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.StandardCopyOption;

/**
 * запросы к серверам
 */
public class ConnectionUnit
{
	/**
	 * скачать файл GET-запросом в sDir/sFileName; false при любой ошибке, файла тогда нет
	 */
	public static boolean getFileGet(URI oUri, String sDir, String sFileName)
	{
		File oFile = new File(sDir, sFileName);
		try
		{
			HttpURLConnection oConn = (HttpURLConnection) oUri.toURL().openConnection();
			try
			{
				// A reply other than 200 returns false before anything is written.
				if (oConn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				oFile.getParentFile().mkdirs();
				try (InputStream oIn = oConn.getInputStream())
				{
					java.nio.file.Files.copy(oIn, oFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return true;
			}
			finally
			{
				oConn.disconnect();
			}
		}
		catch (Exception e)
		{
			Log.d("download error " + oUri + ": " + e);
			oFile.delete();
			return false;
		}
	}
}
