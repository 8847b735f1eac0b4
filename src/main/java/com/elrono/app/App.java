package com.elrono.app;

import android.app.Application;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.elrono.app.database.GreenDaoManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

/**
 * The app's start: sets the image loader, the download database, the video SDK and its error log going.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        GreenDaoManager.init(this);

        PolyvSDKClient client = PolyvSDKClient.getInstance();
        File root = getExternalFilesDir(null);
        client.setDownloadDir(new File(root != null ? root : getFilesDir(), "polyvdownload"));
        client.initDatabaseService(this);
        PolyvLogFile.setContext(this);
    }
}
