/*
 * Keeps this device's FCM token registered with the server and shows popups for incoming pushes.
 * Building the singleton requests the token, and tokenRecievesFromFcm compares it with the stored
 * one to register it or replace it through ApiManager. Server replies come back on a main-looper
 * Handler, which persists the token the server returns. parsePush turns a push Bundle into a
 * PushMessage, and displayPushPopUp opens PushPopActivity from currentActivity.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.activities.PushPopActivity;
import com.dravitro.ilank.goldfish.models.HendlerResponse;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.PushMessage;

public class PushNotificationManager {

    /**
     * Assigned from outside this class; displayPushPopUp does nothing while it is null.
     */
    public static AppCompatActivity currentActivity;

    /**
     * These keys are used both for reading push Bundle extras and for reading the JSON in
     * ParseJason.getParticipantWithCompLine.
     */
    public static final  String KEY_PARTICIPANT = "participant";
    public static final  String KET_COMPLINE = "compline";
    private static String KEY_STEP_RACE_TIME = "stepRaceTime";
    public static final String KEY_STEPTIME = "stepTime";
    public static final String KEY_STEPNAME = "stepName";

    /**
     * Codes compared with msg.arg1 in the handler; codes 3 and 4 have no case there, so favorite
     * replies are ignored.
     */
    static final int tokenRegisteredOnServer = 1;
    static final int tokenUpdatedOnServer = 2;
    static final int favoriteAddedOnServer = 3;
    static final int favoriteDeletedOnServer = 4;
    private static PushNotificationManager instance;


    public final static int keyAlreadyExist = 1;
    public final static int unknown = 999;

    public static PushNotificationManager factory() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    /**
     * The token request starts as soon as factory is first called, and its result arrives
     * asynchronously.
     */
    private PushNotificationManager() {
        getToken();
    }

    // token received from FCM: register it or replace the stored one
    public void tokenRecievesFromFcm(String newToken) {
        Log.d("token", "From fcm: " + newToken);
        String oldToken = SharedPreferencesManager.readTokenFromStore();
        if (oldToken == null) {
            regiserToken(newToken);
            return;
        }
        // An unchanged token sends no request to the server.
        if (oldToken.equals(newToken)) return;
        updateToken(oldToken, newToken);

    }
    public void regiserToken(String newToken) {
          if (newToken == null) return;
          ApiManager.regiserToken( handler,  newToken);
      }

      public void updateToken(String oldToken, String newToken) {
          ApiManager.updateToken( handler,  oldToken,  newToken);
      }

      public void addFavorite(int compId, int stepNumber) {
          ApiManager.addFavorite( handler, compId,  stepNumber);
      }

     public  void deleteFavorite(int compId, int stepNumber) {
          ApiManager.deleteFavorite( handler, compId, stepNumber);
      }


      public  void getToken() {
          FirebaseInstanceId.getInstance().getInstanceId()
                  .addOnCompleteListener(task -> {

                      if (!task.isSuccessful()) {
                          return;
                      }

                      String token = task.getResult().getToken();

                      // A null token, or one of three characters or fewer, is ignored.
                      if (token != null && token.length() > 3)
                          tokenRecievesFromFcm(token);
                  });
      }
        /**
         * Runs on the main thread and expects msg.obj to be a HendlerResponse. A positive
         * errorCode or null data drops the reply. What gets stored is the token content the server
         * returns, and a failed cast to String is swallowed.
         */
        private  Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                HendlerResponse response = (HendlerResponse) msg.obj;
                Object content = response.data;
                String token;

                // Both handled cases store the token the same way; any other code falls through
                // and does nothing.
                switch (msg.arg1) {
                    case tokenRegisteredOnServer:
                        if (response.errorCode > 0) return;
                        if (content == null) return;
                        try {
                            token = (String) content;
                            SharedPreferencesManager.persistToken(token);
                        } catch (Exception e) {
                        }
                        break;
                    case tokenUpdatedOnServer:
                        if (response.errorCode > 0) return;
                        if (content == null) return;
                        try {
                            token = (String) content;
                            SharedPreferencesManager.persistToken(token);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };
    public static void displayPushPopUp(PushMessage pushMessage){
        // close a popup left from a previous push before showing the new one
         if(currentActivity == null) return;
         // A popup left open from an earlier push is finished before the new one opens.
         if(PushPopActivity.instance!=null)
             PushPopActivity.instance.finish();

        // The message travels to PushPopActivity as Gson JSON under the "pushMessage" extra.
        String jsonPushMessage = new Gson().toJson(pushMessage);
        Intent pushPopUpIntent = new Intent(currentActivity, PushPopActivity.class);
        pushPopUpIntent.putExtra("pushMessage", jsonPushMessage);
        currentActivity.startActivity(pushPopUpIntent);
    }

    /**
     * compline goes through Firstparse and setUnion, and participant must be a JSON array. Each
     * must yield exactly one line, or the result is null, and any exception also gives null. Step
     * time, step name and race time are passed on as null when absent.
     */
    public static PushMessage parsePush(Bundle bundle)
  {
  	try {
  		String compLineJson = bundle.getString(KET_COMPLINE) ;
  		String participantJson = bundle. getString(KEY_PARTICIPANT);
  		String stepTime = bundle. getString(KEY_STEPTIME);
        String stepName =    bundle. getString(KEY_STEPNAME);
        String raceTime =    bundle. getString(KEY_STEP_RACE_TIME);
          LineInMain[] mainLines  = LineInMain.setUnion(ParseJason.JasonToLineInMain(compLineJson)) ;
          LineInEnrollment[] enrollment = ParseJason.JasonToLineInEnrollment(participantJson);
            if(mainLines == null || mainLines.length != 1 || enrollment == null || enrollment.length != 1)
            	return null;
            return new PushMessage(mainLines[0], enrollment[0], stepTime, stepName , raceTime);
        } catch (Exception e){
        return null;
        }
    	
    }
}
