/*
 * Checks camera and fine-location permission against the application context, reports whether the
 * GPS provider is on, and requests camera access at runtime through RxPermissions. The result of
 * the camera request reaches the caller through a Function<Boolean, Void> whose return value is
 * ignored.
 */
package com.dravitro.ilank.goldfish.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravitro.ilank.goldfish.MyApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.function.Function;

public class PermissionManager {

    /**
     * @param activity in order to show pop up to aprove permission
     * @param consumer called with true if camera permission is granted, false otherwise
     */
    public static void requestCameraAccessIfNeede(AppCompatActivity activity
            , Function<Boolean, Void> consumer) {
        // When the permission is already held, the consumer runs at once on the calling thread;
        // otherwise it runs later, after the user answers the system dialog.
        if (!isCameraPermission()) {
            askPermission(activity, consumer);
        } else {
            consumer.apply(true);//report success
        }
    }

    /**
     * @return true if has gps permission (access_fine_location)
     */
    public static boolean isGpsPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.factory().getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsTurnedOn() {
        LocationManager manager = (LocationManager) MyApplication.factory().getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    private static boolean isCameraPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.factory().getAppContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static void askPermission(AppCompatActivity activity,
                                      Function<Boolean, Void> consumer) {
            // RxPermissions uses the given activity to host the permission dialog.
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(Manifest.permission.CAMERA).subscribe((Boolean granted) -> {
                // The consumer receives the granted flag as it is, so a denial reports false.
                if (granted == true) {
                    consumer.apply(true);
                } else {
                    consumer.apply(false);
                }
            });
    }
}
