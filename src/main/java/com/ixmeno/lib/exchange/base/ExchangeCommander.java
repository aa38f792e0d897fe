package com.ixmeno.lib.exchange.base;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * исполнитель задач обмена - один фоновый поток с Looper, задачи идут по очереди
 */
public class ExchangeCommander
{
	private static Handler oHandler;

	/**
	 * выполнить задачу в потоке обмена через nDelay мс
	 */
	public static synchronized void execute(Runnable oTask, long nDelay)
	{
		if (oHandler == null)
		{
			HandlerThread oThread = new HandlerThread("exchange");
			oThread.start();
			oHandler = new Handler(oThread.getLooper());
		}
		oHandler.postDelayed(oTask, nDelay);
	}
}
