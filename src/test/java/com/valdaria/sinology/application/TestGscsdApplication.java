package com.valdaria.sinology.application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.valdaria.sinology.AppRun;

/**
 * Robolectric builds this instead of GscsdApplication for every test: each test starts as a fresh
 * install (the process-wide stores forgotten), and the media player knows every sound lasts a second.
 */
public class TestGscsdApplication extends GscsdApplication {
    @Override
    public void onCreate() {
        // This must run before super.onCreate, so the app opens its stores and configurations
        // anew.
        AppRun.forgetStores();
        // Duration 1000 ms and preparation delay 0 for every data source.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
