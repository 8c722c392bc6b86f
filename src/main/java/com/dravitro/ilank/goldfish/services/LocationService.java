/*
 * Runs a started foreground service that streams high-accuracy device locations to the rest of the
 * app as in-process broadcasts. Each start command first posts the ongoing notification and
 * promotes the service to foreground, then registers one fused-location callback. The
 * locationCallback field is the shared state here: it stops a second registration and lets
 * onDestroy unregister the callback. Every fix is logged and rebroadcast with its latitude and
 * longitude, and the service stops itself when the user removes the app's task.
 */
package com.dravitro.ilank.goldfish.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.activities.VirtualActivity;
import com.dravitro.ilank.goldfish.utils.Utils;

public class LocationService extends Service {

    /**
     * Notification id passed to startForeground; reusing the same id on each start replaces the
     * notification rather than adding another.
     */
    public static int LOCATION_SERVICE_NOTIF_ID = 6;
    /**
     * Channel id shared by the channel created on Oreo and later and by the notification builder;
     * the two must match for the notification to post on those versions.
     */
    public static String Location_CHANNEL_ID = "location_chanel_id";
    public static int SERVICE_LOCATION_REQUEST_CODE = 7;
    /**
     * Null until updates are registered; it doubles as the flag that blocks a second registration
     * and as the handle that onDestroy removes.
     */
    private LocationCallback locationCallback;

    public LocationService() {
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is promoted to foreground before any location work is requested, and this
        // runs on every start command.
        prepareForegroundNotification(intent);
        requestLocationUpdates();
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then receive a null intent, which prepareForegroundNotification
        // allows for.
        return START_STICKY;
    }

    private void prepareForegroundNotification(Intent startIntent) {
        //check is api level >= android oreo and if so create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    Location_CHANNEL_ID,
                    "Location Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        //create on notification click intent: it brings back the race screen, or opens a new one
        //with the view model extra that VirtualActivity handed on when it started this service
        Intent notificationIntent= new Intent(this, VirtualActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // On a sticky restart the start intent is null, so the notification then opens
        // VirtualActivity without any extras.
        if (startIntent != null) notificationIntent.putExtras(startIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, SERVICE_LOCATION_REQUEST_CODE,
                notificationIntent, 0);

        //create notification object and start service as foreground
        Notification notification = new NotificationCompat.Builder(this, Location_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("gps service")
                .setSmallIcon(R.mipmap.back8)
                .setContentIntent(pendingIntent)
                .build();

        // Posts the notification under the fixed id and marks the service as foreground, which
        // makes the system far less likely to kill it while the app is in the background.
        startForeground(LOCATION_SERVICE_NOTIF_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only meant to be started; any attempt to bind to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void requestLocationUpdates(){
        // Updates are wanted about every 5 seconds and accepted as often as every 3 seconds, at
        // high accuracy.
        LocationRequest request = new LocationRequest();
        request.setInterval(5_000);
        request.setFastestInterval(3_000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Without fine-location permission no updates are registered, yet the foreground
        // notification stays up. A later start keeps the updates already registered.
        if(permission == PackageManager.PERMISSION_GRANTED && locationCallback == null){
            // Assigning the field inside the call makes it non-null before any result arrives;
            // results are delivered on the main thread through the main looper.
            client.requestLocationUpdates(request, locationCallback = new LocationCallback(){
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            // Only the newest fix in a batch is used, so earlier fixes delivered
                            // together are dropped.
                            Location location = locationResult.getLastLocation();
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            Log.d("Locations", latitude + "," + longitude);

                            // The action string is the enum constant's name, so receivers must
                            // register for that same name; the coordinates travel as doubles under
                            // the keys latitude and longitude.
                            Intent intent = new Intent(Utils.BroadcastMessage.locationDidUpdate.name());
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            // LocalBroadcastManager delivers only to receivers registered in this
                            // process.
                            LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext())
                                    .sendBroadcast(intent);
                        }
                    },
                    Looper.getMainLooper());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers starts where permission was missing and no callback was ever
        // registered.
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app out of recents stops the service, which leads to onDestroy removing the
        // location updates.
        stopSelf();
    }
}
