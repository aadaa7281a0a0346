package com.torremex.photoeffects.template.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.torremex.photoeffects.template.manager.WebelinxAdManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does. */
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
        MainScreen.permisWrite = 1;
    }

    protected ActivityController<MainScreen> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, launcher).setup();
        return controller;
    }
}
