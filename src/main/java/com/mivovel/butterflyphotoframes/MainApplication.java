package com.mivovel.butterflyphotoframes;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

    // Shows the "drawable://" and "file:///" images of the frames, the album and the editor
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity, so every screen finds the static loader
        // ready.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }
}
