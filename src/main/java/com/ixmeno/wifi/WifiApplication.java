/*
 * At start, points the map path at the city's file in external storage (the code msk gives
 * .../maps/msk.map) and creates the instance that DbGeoArchiveCache.getInstance returns.
 */
package com.ixmeno.wifi;

import android.app.Application;

import com.ixmeno.lib.exchange.common.Files;
import com.ixmeno.lib.utils.SettingsCommon;
import com.ixmeno.lib.wifi.utils.DbGeoArchiveCache;

/**
 * приложение - задаёт файл карты города и создаёт базу точек
 */
public class WifiApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		SettingsCommon.sMapFileName = Files.getExternalPath(this) + "/maps/" + SettingsCommon.sCityCode + ".map";
		new DbGeoArchiveCache(this);
	}
}
