/*
 * Process-wide entry point. On startup it stores itself in a static field reachable through
 * factory(), then calls the setup entry points of Utils, PushNotificationManager,
 * SharedPreferencesManager and NetworkManager in that order. It then starts an asynchronous fetch
 * of the Aguda list into a static array and sets up StaticDataSources. Other classes read the
 * constants, the password string and agudaTti directly as statics.
 */
package com.dravitro.ilank.goldfish;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.dravitro.ilank.goldfish.helpers.StaticDataSources;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class MyApplication extends Application {
    private static MyApplication instance;
    public static final String organizer = "goldfish";
    public static final int organizer_id = 1;
    public static final int ANDROID_11_API_LEVEL = 30;
    public static String restPassword = "REST_PASSWORD_PLACEHOLDER";
    /**
     * Stays null until the request started in onCreate succeeds, and is never set if that request
     * fails.
     */
    public static Aguda[] agudaTti;

    public static MyApplication factory() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below, so any code they run can already reach the application
        // through factory().
        instance = this;

        Utils.instantiate();
        PushNotificationManager.factory();
        SharedPreferencesManager.readLan();
        NetworkManager.factory();

        getAgudaTri();
        // Installs a VM policy built from an empty builder, which enables no VM-level detections
        // or penalties.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StaticDataSources.setup();

    }

    private  void getAgudaTri() {
        ApiManager.getAgudaTri( tti ->{
            MyApplication.agudaTti = tti;
            return null;
        },error ->{
            return null;
        });
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

}
