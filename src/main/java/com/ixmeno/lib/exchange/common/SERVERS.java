package com.ixmeno.lib.exchange.common;

/**
 * серверы обмена
 */
public enum SERVERS
{
	SRV_WIFI_DB;

	/**
	 * базовый адрес сервера (с '/' в конце) из свойства ixmeno.<имя>
	 */
	public String get()
	{
		return System.getProperty("ixmeno." + name(), "http://127.0.0.1:8080/");
	}
}
