/*
 * Robolectric tests for the launcher screen CheckStartActivity. Each test builds it with a
 * launcher intent and waits until the exchange thread and the main looper are both drained. It
 * then checks the installed files, the points count, the button texts, the toasts and that
 * MainMapActivity was started. A local stub HTTP server stands in for the database server in the
 * purchased case, and its address is passed through a system property.
 */
package com.ixmeno.wifi.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.common.Files;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.utils.SettingsCommon;
import com.ixmeno.lib.wifi.utils.DbGeoArchiveCache;
import com.ixmeno.wifi.gui.map.MainMapActivity;
import com.ixmeno.wifi_new.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import wifidb.WifiDbServer;

@RunWith(RobolectricTestRunner.class)
public class CheckStartActivityTest
{
	private HttpServer oServer;

	@After
	public void tearDown()
	{
		// Static settings outlive a test, so they are reset here to keep one test's city or
		// purchase flag out of the next.
		SettingsCommon.bNoAdvPurchased = false;
		SettingsCommon.sCityCode = "msk";
		if (oServer != null)
			oServer.stop(0);
	}

	/** запуск лаунчера, как его запускает Android; ждёт, пока поток обмена и главный поток не опустеют*/
	static CheckStartActivity launch(Intent oIntent) throws Exception
	{
		// setup() takes the activity through create, start and resume before the waiting begins.
		CheckStartActivity oActivity = Robolectric.buildActivity(CheckStartActivity.class, oIntent).setup().get();
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch oDone = new CountDownLatch(1);
			// The exchange thread runs its tasks in order, so this latch fires only after the
			// tasks already due ahead of it. The loop repeats while that work has posted more to
			// the main looper. If the 20 s wait times out, the result is ignored and the loop
			// moves on.
			ExchangeCommander.execute(oDone::countDown, 0);
			oDone.await(20, TimeUnit.SECONDS);
		}
		while (!shadowOf(Looper.getMainLooper()).isIdle());
		return oActivity;
	}

	static Intent launcher()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static String text(CheckStartActivity oActivity, int nId)
	{
		return ((TextView) oActivity.findViewById(nId)).getText().toString();
	}

	private static void assertMapStarted(CheckStartActivity oActivity)
	{
		// Exactly one activity must have been started, MainMapActivity, and the screen must be
		// finishing.
		assertEquals(MainMapActivity.class.getName(), shadowOf(oActivity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(oActivity).getNextStartedActivity());
		assertTrue(oActivity.isFinishing());
	}

	private static File makeMap(String sName) throws Exception
	{
		File oMap = new File(Files.getExternalPath(RuntimeEnvironment.getApplication()) + "/maps/" + sName);
		oMap.getParentFile().mkdirs();
		// An empty file; the tests expect it to count as a present map and to stay untouched.
		oMap.createNewFile();
		SettingsCommon.sMapFileName = oMap.getPath();
		return oMap;
	}

	private File archive()
	{
		return new File(Files.getExternalPath(RuntimeEnvironment.getApplication()) + "/databases/spots.sql.gz");
	}

	private void purchaseFromServer() throws Exception
	{
		// Port 0 lets the system pick a free port. The property is the base address that
		// SERVERS.SRV_WIFI_DB.get() reads.
		oServer = WifiDbServer.start(0);
		System.setProperty("ixmeno.SRV_WIFI_DB", "http://127.0.0.1:" + oServer.getAddress().getPort() + "/");
		SettingsCommon.bNoAdvPurchased = true;
		makeMap("msk.map");
	}

	@Test
	public void firstStartInstallsMapPointsReviewsThenOpensMap() throws Exception
	{
		CheckStartActivity oActivity = launch(launcher());
		// With no map beforehand, a map with content gets installed.
		assertTrue(new File(SettingsCommon.sMapFileName).length() > 0);
		assertEquals(3, DbGeoArchiveCache.getInstance().getSize());
		for (int nId : new int[] {R.id.btn_map, R.id.btn_points, R.id.btn_reviews})
			assertEquals("Installed", text(oActivity, nId));
		assertEquals(100, ((ProgressBar) oActivity.findViewById(R.id.pb_reviews)).getProgress());
		assertMapStarted(oActivity);
	}

	@Test
	public void readyMapAndPointsSkipTheScreenAndEveryStartIsRecorded() throws Exception
	{
		assertMapStarted(launch(launcher()));
		CheckStartActivity oActivity = Robolectric.buildActivity(CheckStartActivity.class, launcher()).setup().get();
		// On the second start the map and points are already ready, so the screen's views are
		// never created. The log count shows that each start was still recorded.
		assertNull(oActivity.findViewById(R.id.btn_map));
		assertMapStarted(oActivity);
		assertEquals(2, ShadowLog.getLogsForTag(Log.TAG).stream().filter(o -> o.msg.contains("activity open ACT_PORTAL")).count());
	}

	@Test
	public void presentMapStartsTheChainAtThePoints() throws Exception
	{
		File oMap = makeMap("msk.map");
		CheckStartActivity oActivity = launch(launcher());
		// The existing empty map is kept as it is, and the chain goes on to the points and
		// reviews.
		assertEquals(0, oMap.length());
		assertEquals("Map", text(oActivity, R.id.btn_map));
		assertEquals("Installed", text(oActivity, R.id.btn_reviews));
		assertEquals(3, DbGeoArchiveCache.getInstance().getSize());
		assertMapStarted(oActivity);
	}

	@Test
	public void purchaseDownloadsFullPointsAndReviews() throws Exception
	{
		purchaseFromServer();
		CheckStartActivity oActivity = launch(launcher());
		// The purchased set holds 6 points, against 3 without a purchase, and the downloaded
		// archive remains.
		assertEquals(6, DbGeoArchiveCache.getInstance().getSize());
		assertTrue(archive().exists());
		assertMapStarted(oActivity);
	}

	@Test
	public void missingServerFileShowsDownloadErrorAndLeavesNoArchive() throws Exception
	{
		purchaseFromServer();
		// The test expects the stub server to have no file for this city, so the download fails
		// and its partial file is removed.
		SettingsCommon.sCityCode = "spb";
		CheckStartActivity oActivity = launch(launcher());
		assertEquals("Download error", ShadowToast.getTextOfLatestToast());
		assertFalse(archive().exists());
		assertMapStarted(oActivity);
	}

	@Test
	public void unusableCityAddressShowsErrorAndStillOpensMap() throws Exception
	{
		purchaseFromServer();
		// A city code containing a space.
		SettingsCommon.sCityCode = "new york";
		CheckStartActivity oActivity = launch(launcher());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR:"));
		assertMapStarted(oActivity);
	}

	@Test
	public void childOnlyFinishesTheScreen() throws Exception
	{
		CheckStartActivity oActivity = launch(launcher().putExtra("child", true));
		assertTrue(oActivity.isFinishing());
		assertNull(shadowOf(oActivity).getNextStartedActivity());
	}

	@Test
	public void failedCopiesShowErrorsAndStillOpenMap() throws Exception
	{
		// A map is present under another city's name while the city stays msk.
		makeMap("spb.map");
		CheckStartActivity oActivity = launch(launcher());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR:"));
		assertMapStarted(oActivity);
	}

	@Test
	public void brokenArchiveReportsErrorInsteadOfFinish() throws Exception
	{
		// An empty file has no gzip header, so GZIPInputStream fails before copy starts and only
		// onError fires.
		File oBad = File.createTempFile("bad", ".gz");
		StringBuilder oSeen = new StringBuilder();
		Files.extractDBFile(oBad.getPath(), oBad.getPath() + ".db", new Files.OnStatus()
		{
			public void onStart() {}
			public void onProgress(long nPos, long nSize) {}
			public void onFinish() { oSeen.append("finish"); }
			public void onError(String sReason) { oSeen.append("error"); }
		});
		assertEquals("error", oSeen.toString());
	}
}
