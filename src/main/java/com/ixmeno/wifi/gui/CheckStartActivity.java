/*
 * Decides at launch whether the map file and the points database are already in place, and if they
 * are, it hands straight over to the map screen. Otherwise it shows three progress rows and runs a
 * chain of background jobs: the map is copied from assets, then the points, then the reviews. The
 * map screen opens after the reviews step finishes or fails. Free users get points and reviews
 * from bundled SQL assets. Purchasers download gzip archives from the wifi database server into
 * external storage and extract them. Each job reports through a Files.OnStatus callback, whose
 * view updates are posted back with runOnUiThread.
 */
package com.ixmeno.wifi.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeno.lib.exchange.base.ExchangeCommander;
import com.ixmeno.lib.exchange.base.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Files;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.SERVERS;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.lib.utils.SettingsCommon;
import com.ixmeno.lib.wifi.utils.DbGeoArchiveCache;
import com.ixmeno.lib.wifi.utils.DbReviewArchiveCache;
import com.ixmeno.wifi.gui.map.MainMapActivity;
import com.ixmeno.wifi_new.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * лаунчер - проверка скачанности карты и базы
 */
public class CheckStartActivity extends Activity {
	
	/** индикаторы закачки файлов*/
	private ProgressBar oPbMap, oPbPnt, oPbRvs;
	
	/**кнопки скачивания файлов*/
	private TextView oBtnUpdateMap, oBtnUpdatePnt, oBtnUpdateRvs;
	
	/** флаг возможности пропустить эту активитю*/
	private boolean toSkipActivity = false;
	
	/**
	 * Set by isFullDbFileExist to the location of the spots.sql.gz archive under the external
	 * databases folder.
	 */
	private File checkFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventCollector.createEventActivityOpen(ACTIVITIES.ACT_PORTAL);
		// With the map present, the purchase made and no points archive in external storage yet,
		// this screen is never skipped: the purchased points download starts below, once the views are set.
		purchCheck = isMapExists() && SettingsCommon.bNoAdvPurchased && !isFullDbFileExist();
		if (purchCheck)
		{
			Log.d("starting to download full db");
		}
		else
		{
			// Skipping needs both the map file on disk and DbGeoArchiveCache reporting ready.
			// Returning here leaves no layout set, and onPostCreate then forwards to the map
			// screen.
			toSkipActivity = isMapExists() && isDbDownloaded();
			if (toSkipActivity)
				return;
		}
		
		setContentView(R.layout.activity_checkstart);
		
        oPbMap = findViewById(R.id.pb_map); 			 
        oPbPnt = findViewById(R.id.pb_points); 			 
        oPbRvs = findViewById(R.id.pb_reviews); 	
        
        oBtnUpdateMap = findViewById(R.id.btn_map);
        oBtnUpdatePnt = findViewById(R.id.btn_points);
        oBtnUpdateRvs = findViewById(R.id.btn_reviews);
        
        // The buttons stay disabled and act only as status labels, whose text the callbacks switch
        // between installing and installed.
        oBtnUpdateMap.setEnabled(false);
        oBtnUpdatePnt.setEnabled(false);
        oBtnUpdateRvs.setEnabled(false);
		
        // Start of the chain: with no map file the chain begins at the map copy; otherwise the map
        // step is skipped and the chain begins at the points step.
        if (!isMapExists())
        {
        	startCopyMap();
        }
        else
        {
        	startCopyPoints();
        }        
	}
	
	/**
	 * Written only in onCreate; true when the purchased points download has to run.
	 */
	private boolean purchCheck;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// True only when onCreate found both the map and the database ready, so no download is
		// started and the activity is finished at once.
		if (toSkipActivity)
			StartMapActivity();
	}

	/**
	 * закачка карты
	 */
	private void startCopyMap()
	{
		// The copy runs through ExchangeCommander rather than on the UI thread, so every view
		// change in the callbacks is posted with runOnUiThread.
		ExchangeCommander.execute(new Runnable()
		{
			public void run() 
			{

				Files.OnStatus onStatus = new Files.OnStatus()
				{

					@Override
					public void onStart()
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								oBtnUpdateMap.setText(R.string.update_win_installing);
								oPbMap.setVisibility(ProgressBar.VISIBLE);
							}
						});
					}

					@Override
					public void onProgress(long nPos, long nSize)
					{
						setProgress(oPbMap, 1f * nPos / nSize);
					}

					// A finished map copy continues the chain with the points step, called
					// directly from the callback.
					@Override
					public void onFinish()
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								oBtnUpdateMap.setText(R.string.update_win_installed);
							}
						});

						//нормально прошло
						startCopyPoints();
					}

					// A failed map copy only shows the reason. No later step is started, so the
					// screen stays open.
					@Override
					public void onError(final String sReason)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), "ERROR:" + sReason, Toast.LENGTH_LONG).show();
							}
						});
					}
				};



				//копируем карту
				Files.copyFileFromAssets(getApplicationContext(), "maps/" + Files.extractFileName(SettingsCommon.sMapFileName), 
						SettingsCommon.sMapFileName, onStatus);
			}
		}, 0);
	}
	
	/**
	 * закачка точек
	 */
	private void startCopyPoints()
	{
		ExchangeCommander.execute(new Runnable()
		{
			public void run() 
			{
				Files.OnStatus onStatus = new Files.OnStatus()
				{

					@Override
					public void onStart()
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								oBtnUpdatePnt.setText(R.string.update_win_installing);
								oPbPnt.setVisibility(ProgressBar.VISIBLE);
							}
						});
					}

					// Same fraction-to-percent path as the map row, applied to the points bar.
					@Override
					public void onProgress(long nPos, long nSize)
					{
						setProgress(oPbPnt, 1f * nPos / nSize);

					}

					@Override
					public void onFinish()
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								oBtnUpdatePnt.setText(R.string.update_win_installed);
								startCopyReviews();
							}
						});

						//нормально завершено
					}

					// A points failure still moves on to the reviews step, so the chain can still
					// reach the map screen.
					@Override
					public void onError(final String sReason)
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Toast.makeText(getApplicationContext(), "ERROR:" + sReason, Toast.LENGTH_LONG).show();
								startCopyReviews();
								
							}
						});

					}
					
				};
				
				//копируем точки из ассета в базу
				DbGeoArchiveCache.getInstance().close();
					// Free users get the bundled free_map.sql asset for this map; purchasers take
					// the download branch.
					if (!SettingsCommon.bNoAdvPurchased)
						Files.copyFileFromAssets(getApplicationContext(), 
							"maps/" + Files.extractFileName(SettingsCommon.sMapFileName) +"_free_map.sql", 
							DbGeoArchiveCache.getPath(getApplicationContext()), onStatus);
					else
					{
						try 
						{
							// The city code is joined directly to the file name with no separator,
							// e.g. code "xy" requests "xyspots.sql.gz" from the server base.
							URI fileRemote = new URI(SERVERS.SRV_WIFI_DB.get() + SettingsCommon.sCityCode + "spots.sql.gz");
							if (ConnectionUnit.getFileGet(fileRemote, Files.getExternalPath(getApplicationContext())+"/databases/", "spots.sql.gz"))
							{
								// The old database is deleted only after a successful download, so
								// a failed download leaves the previous points in place.
								DbGeoArchiveCache.getInstance().deleteDB();
								Files.extractDBFile(Files.getExternalPath(getApplicationContext())+"/databases/" +"spots.sql.gz", 
										DbGeoArchiveCache.getPath(getApplicationContext()), onStatus);
								
							}
							else
							{
						    	Toast.makeText(getApplicationContext(), "Download error", Toast.LENGTH_LONG).show();
								startCopyReviews();
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							// URI or download exceptions go through onError, which shows the
							// reason and continues to the reviews step.
							onStatus.onError(e.toString());
						}
					}
					// Reached on every branch, including failures, so the database closed before
					// the copy is always reopened.
					DbGeoArchiveCache.getInstance().open();
					Log.d("database size is : " +DbGeoArchiveCache.getInstance().getSize());
			}
		}, 0);
	}
	
	/**
	 * закачка отзывов
	 */
	@SuppressWarnings("deprecation")
	private void startCopyReviews()
	{
		ExchangeCommander.execute(new Runnable()
		{
			public void run() 
			{
				Files.OnStatus onStatus = new Files.OnStatus()
				{

					@Override
					public void onStart() 
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								oBtnUpdateRvs.setText(R.string.update_win_installing);
								oPbRvs.setVisibility(ProgressBar.VISIBLE);
							}
						});
						
					}

					@Override
					public void onProgress(long nPos, long nSize) 
					{
						setProgress(oPbRvs, 1f * nPos / nSize);
					}

					// Last step of the chain: finishing the reviews opens the map screen.
					@Override
					public void onFinish() 
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run() 
							{
								oBtnUpdateRvs.setText(R.string.update_win_installed);
								StartMapActivity();
							}
						});
						
						//нормально завершено
					}

					@Override
					public void onError(final String sReason) 
					{
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								// An error also ends the chain by opening the map screen, so the
								// user is not left on this activity.
								Toast.makeText(getApplicationContext(), "ERROR:" + sReason, Toast.LENGTH_LONG).show();
								StartMapActivity();
								
							}
						});
					}
					
				};
				
				//копируем отзывы из ассета в базу
				DbReviewArchiveCache.getInstance(getApplicationContext()).close();
				// Mirrors the points step with the free_reviews.sql asset and the reviews.sql.gz
				// archive.
				if (!SettingsCommon.bNoAdvPurchased)
					 Files.copyFileFromAssets(getApplicationContext(), 
							 "maps/" + Files.extractFileName(SettingsCommon.sMapFileName) + "_free_reviews.sql", 
							DbReviewArchiveCache.getPath(getApplicationContext()), onStatus);
				else	
				{
						try 
						{
							URI fileRemote = new URI(SERVERS.SRV_WIFI_DB.get() + SettingsCommon.sCityCode + "reviews.sql.gz");
							if (ConnectionUnit.getFileGet(fileRemote, Files.getExternalPath(getApplicationContext())+"/databases/", "reviews.sql.gz"))
							{
								// Unlike the points step, the existing reviews database is not
								// deleted before extraction.
								Files.extractDBFile(Files.getExternalPath(getApplicationContext())+"/databases/" +"reviews.sql.gz", 
										DbReviewArchiveCache.getPath(getApplicationContext()), onStatus);
							}
							else
							{
						    	Toast.makeText(getApplicationContext(), "Download error", Toast.LENGTH_LONG).show();
								StartMapActivity();
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							onStatus.onError(e.toString());
						}
				}
					// Reopened after the close above, whatever the outcome of the copy.
					DbReviewArchiveCache.getInstance(getApplicationContext()).open();


				
			}
		}, 0);	
	}
	
	/**
	 * проверка наличия файла карты
	 */
	private boolean isMapExists()
	{
		// The same path is the target of the map copy, so a finished copy makes this true.
		return new File(SettingsCommon.sMapFileName).exists();
	}
	
	/**
	 * проверка наличия и актуальности базы данных
	 */
	private boolean isDbDownloaded()
	{
		// Database readiness is decided entirely by DbGeoArchiveCache.isReady.
		return DbGeoArchiveCache.getInstance().isReady();
	}
	
	/**
	 * запуск главной активити
	 */
	private void StartMapActivity()
	{
		boolean toStartMainActivity = true;
		if (getIntent() != null)
		{
			// With the "child" extra set to true, the main map screen is not started; this
			// activity only finishes.
			toStartMainActivity = !getIntent().getBooleanExtra("child", false);
		}
		if (toStartMainActivity)
		{
			startActivity(new Intent(getApplicationContext(), MainMapActivity.class));
		}
		// The activity is finished in every case, so it never stays on the back stack.
		finish();
	}
	
	
	/**
	 * установить значение индикатора восстановления файла
	 */
	private void setProgress(final ProgressBar oPb, final float nPos)
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// The fraction becomes a percent, e.g. 512 of 2048 bytes gives 0.25 and then 25. A
				// size of zero throws nothing: 0/0 is NaN, and the int cast turns it into 0.
				oPb.setProgress((int) (nPos * 100));
			}
		});
		
	}

	//load from ext storage
private ProgressDialog oProgressDialog;
private boolean isFullDbFileExist()
{
	// Looks only for the archive file itself; its contents are not checked.
	checkFile = new File(Files.getExternalPath(getApplicationContext())+"/databases/", "spots.sql.gz");
	return  checkFile.exists();
}

/**
 * Builds a progress dialog and, inside a runOnUiThread task, retries the spots.sql.gz download
 * into the external databases folder until getFileGet returns true.
 */
private void startDownloadDB()
{
	oProgressDialog = new ProgressDialog(this);
    oProgressDialog.setTitle("Загрузка базы точек");
    oProgressDialog.setMessage("Идет загрузка");
	runOnUiThread(new Runnable() 
	{
		public void run() 
		{
			try 
			{
				URI fileRemote = new URI(SERVERS.SRV_WIFI_DB.get() + SettingsCommon.sCityCode + "spots.sql.gz");
				// The dialog is shown before each attempt. A URISyntaxException ends the loop with
				// only a stack trace.
				do
				{
					oProgressDialog.show();
				}
				while (!ConnectionUnit.getFileGet(fileRemote, Files.getExternalPath(getApplicationContext())+"/databases/", "spots.sql.gz"));
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}
		}
	});
}
}
