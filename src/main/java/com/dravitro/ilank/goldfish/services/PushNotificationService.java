package com.dravitro.ilank.goldfish.services;

import android.os.Handler;
import android.os.Looper;

import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages while the app runs and shows each as a pop-up over the current screen.
 */
public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message that parsePush cannot turn into a PushMessage comes back as null and is
        // dropped.
        PushMessage pushMessage = PushNotificationManager.parsePush(Utils.MapToBoundle(remoteMessage.getData()));
        if (pushMessage == null) return;
        // Firebase calls onMessageReceived off the main thread, so the pop-up is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(() -> PushNotificationManager.displayPushPopUp(pushMessage));
    }
}
