/*
 * Runs the launcher once through the test helper and prints the results: each log line under the
 * app tag, each button text with its progress, the latest toast and the activity started next.
 */
package com.ixmeno.wifi.gui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.wifi_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * запуск приложения под Robolectric, как при первом старте: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		CheckStartActivity oActivity = CheckStartActivityTest.launch(CheckStartActivityTest.launcher());
		for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag(Log.TAG))
			System.out.println("log: " + oItem.msg);
		int[] aIds = {R.id.btn_map, R.id.pb_map, R.id.btn_points, R.id.pb_points, R.id.btn_reviews, R.id.pb_reviews};
		// The ids come in pairs of button and progress bar, hence the step of 2.
		for (int i = 0; i < aIds.length; i += 2)
			System.out.println("button: " + ((TextView) oActivity.findViewById(aIds[i])).getText()
					+ ", progress " + ((ProgressBar) oActivity.findViewById(aIds[i + 1])).getProgress());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("started: " + shadowOf(oActivity).getNextStartedActivity());
	}
}
