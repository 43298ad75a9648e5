package com.brinerix.android;

import android.app.Application;

import com.brinerix.android.utils.UserStorage;
import com.google.firebase.FirebaseApp;
import com.karumi.dexter.Dexter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: what the screens read before their first use is set up here.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserStorage.getInstance(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Dexter.initialize(this);
        FirebaseApp.initializeApp(this);
    }
}
