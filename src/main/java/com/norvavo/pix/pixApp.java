/*
 * Application subclass whose lifecycle overrides each run the platform step and then pass this
 * instance, plus any incoming Context or Configuration, to a matching static hook on
 * BelrevexApplication.
 */
package com.norvavo.pix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.belrevex.open.fastaccess.channel.BelrevexApplication;

/**
 * Forwards each application lifecycle callback to BelrevexApplication, always after the framework's
 * own handling runs.
 */
public class pixApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BelrevexApplication.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BelrevexApplication.onApplicationTerminate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Calling super first gives this Application its base context, so the hook receives an
        // instance whose Context methods already work.
        super.attachBaseContext(base);
        BelrevexApplication.attachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BelrevexApplication.onConfigurationChanged(this, newConfig);
    }
}
