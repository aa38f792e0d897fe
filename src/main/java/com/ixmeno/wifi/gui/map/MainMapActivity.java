package com.ixmeno.wifi.gui.map;

import android.app.Activity;

/**
 * главный экран карты; его содержимое не входит в эти исходники
 */
public class MainMapActivity extends Activity
{
}
