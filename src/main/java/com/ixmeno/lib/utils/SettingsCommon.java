package com.ixmeno.lib.utils;

/**
 * общие настройки
 */
public class SettingsCommon
{
	/** файл карты города*/
	public static String sMapFileName;

	/** код города*/
	public static String sCityCode = "msk";

	/** куплена версия без рекламы (покупок здесь нет)*/
	public static boolean bNoAdvPurchased = false;
}
