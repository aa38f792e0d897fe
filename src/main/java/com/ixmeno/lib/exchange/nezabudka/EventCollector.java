package com.ixmeno.lib.exchange.nezabudka;

import com.ixmeno.lib.exchange.base.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.common.Log;

/**
 * сборщик событий. Сервер статистики не входит в этот проект: события только пишутся в лог
 */
public class EventCollector
{
	/**
	 * событие открытия активити
	 */
	public static void createEventActivityOpen(ACTIVITIES eActivity)
	{
		Log.d("event: activity open " + eActivity);
	}
}
