/*
 * Mostly static helpers used across the app. They cover bitmap transforms (scale, rotate, mirror,
 * compress, text overlay), alert dialogs that report the user's choice through a Function
 * callback, checks on text and HH:MM:SS scores, URL and deep-link builders, and intent launches.
 * The only shared state is the static rotation animation, which stays null until instantiate()
 * runs. Several helpers reach resources, the app context, the cache directory and the content
 * resolver through MyApplication.factory().
 */
package com.dravitro.ilank.goldfish.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.activities.BaseActivity;
import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.RichText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class Utils {

    /**
     * One animation object shared by every caller; it is null until instantiate() has been called.
     */
    static public RotateAnimation rotation;

    static public void instantiate(){
        // Pivot at 0.5 of the view's own width and height, so the view spins about its centre. It
        // makes one full turn per 1200 ms at constant speed and repeats forever.
        rotation = new RotateAnimation( 0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1200);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setRepeatCount(Animation.INFINITE);
    }

    static public String mysqDateToMine(String date){
        // Null or dash-less input yields an empty string. Otherwise the input needs at least two
        // dashes, or arr[2] is out of range.
        if(date == null || !date.contains("-")) return "";
        String[] arr = date.split("-");
        // Reverses the dash-separated parts: "YYYY-MM-DD" becomes "DD/MM/YYYY".
        return arr[2]+ "/"+arr[1] + "/" + arr[0];

    }

    static public String getEventImage(int compId, int version, EventImageType ImageType){

        // A different version gives a different URL for the same image, so a copy cached under the
        // old URL is not reused. The trailing null is reached only when no case matches.
        switch (ImageType){
            case square:
                return "http://www.eventmedia.example/events/" + compId + "/Event.png?v=" + version;
            case longg:
                return "http://www.eventmedia.example/events/" + compId + "/long.jpg?v=" + version;
            case big:
                return "http://www.eventmedia.example/events/" + compId + "/big.jpg?v=" + version;
        }
        return null;
    }


    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        // Keeps the aspect ratio with integer math, multiplying before dividing: a 400x300 bitmap
        // at newWidth 200 gets height 200*300/400 = 150.
        return Bitmap.createScaledBitmap(bm, newWidth, newWidth * bm.getHeight() / bm.getWidth(), false);
    }

    public static int getScreenWidth() {
        // Reads the system display metrics, not those of a particular activity or window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void  displayAlertQuestion(AppCompatActivity context, String title, String message, String positiveTitle, String negativTitle, final Function<Boolean, Void> callback){

        // The callback gets true for the positive button and false for the negative one. The
        // dialog stays cancelable by default, and back or an outside tap closes it without calling
        // either.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton(negativTitle, (dialog, which) -> {
                    callback.apply(false);
                  })
                .setPositiveButton(positiveTitle, (dialogInterface, i) -> {
                    callback.apply(true);
                })

                .show();
    }

    public static void displayAlert(AppCompatActivity context, String title, String message){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Ok", (dialog, which) -> {})

                .show();
    }

    /**
     * Same dialog as the two-argument version, but the callback runs, with null as its Void
     * argument, once Ok is pressed.
     */
    public static void displayAlert(AppCompatActivity context, String title, String message, final Function<Void, Void> callback){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Ok", (dialog, which) -> {
                    callback.apply(null);
                })

                .show();
    }



    public static Bitmap compressBitmap(Bitmap image, int quality){

        // Round-trips the image through JPEG at the given quality (0 to 100). The decoded result
        // carries the compression artifacts and no alpha channel.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
    }

    static public Bitmap rotate(Bitmap bitmap, float rotate) {

        if(bitmap == null)
            return null;

        // initialize a matrix object
        Matrix matrix = new Matrix();
        // set image rotation value in matrix object
        matrix.postRotate(rotate);
        // create bitmap object from original image bitmap,
        // with the rotation applied
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    public static void displayInputAlertQuestion(BaseActivity context, String title, String question, int type, final Function<String, Void> callback) {

        // The text box is built in code and set as the dialog's view. type is passed straight to
        // setInputType, so it takes InputType flags.
        EditText alertTextBox = new EditText(context);
        alertTextBox.setTextColor(Color.BLACK);
        alertTextBox.setVisibility(View.VISIBLE);
        alertTextBox.setInputType(type);
        alertTextBox.requestFocus();
        // Clears only the underline paint flag and keeps the other flags as they are.
        alertTextBox.setPaintFlags( alertTextBox.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
        alertTextBox.setHint("inser description ...");
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(question)
                .setView(alertTextBox)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialogInterface, i) -> {
                    // Hides the keyboard before handing back the text, while the text box still
                    // has its window token.
                    Utils.hideKeyboard(alertTextBox, context);
                    callback.apply(alertTextBox.getText().toString());
                })
                .show();
    }


    static public String buildDeepLink(int comp, int user_game){
        String Url = "https://eventapp.page.link/?link=https://www.eventlive.example/personal/home3deeplink?participant=";
        String apn = "&apn=com.example.eventapp&amv=119&isi=YOUR_APP_STORE_ID&ibi=com.example.eventapp&efr=1";
        // The participant parameter joins both ids with a literal "b", so comp 12 and user_game 34
        // give participant=12b34.
        return  Url + comp + "b" + user_game + apn;
    }

    static public Bundle MapToBoundle(Map<String, String> map){
        Bundle bundle = new Bundle();
        for(Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            // Copies each entry as a string extra, keeping its key.
            bundle.putString(entry.getKey(), entry.getValue());

        }
        return bundle;
    }

    static public void displayPersonalPage(LineInMain compLine, LineInEnrollment compLineParticipant, AppCompatActivity presenter){

        Intent MyIntent = new Intent(presenter, PersonalActivity.class);
        Gson gson = new Gson();
        // Both objects travel as Gson JSON strings. The receiving activity must read the same
        // three extra keys and parse them back with matching types.
        String participent_json = gson.toJson(compLineParticipant);
        String compLine_json = gson.toJson(compLine);
        MyIntent.putExtra("MyObjectAsString",  participent_json);
        // The id is sent as a String, not an int, so it must be read with getStringExtra.
        MyIntent.putExtra("comp",  "" + compLine.comp);
        MyIntent.putExtra("compline",  compLine_json);
        presenter.startActivity(MyIntent);

    }

    public static Bitmap mirrorBitmap(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the image left to right. createBitmap moves the result back
        // into view, so the output keeps the width w and height h.
        matrix.preScale(-1.0f, 1.0f); // implement image mirror left to right
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        return dst;
    }

    public static Bitmap getBitmapFromImageView(ImageView imageView){
        try{
            imageView.invalidate();
            // A null drawable or one that is not a BitmapDrawable throws. The catch turns either
            // case into a null return.
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
        catch (Exception e){
            return null;
        }

    }

    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    static public Bitmap drawStringonBitmap(Bitmap bitmap, RichText[] strArry, Point position, int rebrikWidth, int textSize)
    {
        // Drawing needs a mutable ARGB_8888 copy. The source bitmap itself is left untouched.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        int currentHeightPosition = position.y;
        for(RichText line : strArry){
            // line.color is a color resource id, resolved to an actual color through the
            // application's resources.
            paint.setColor(MyApplication.factory().getResources().getColor(line.color));
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setTypeface(line.typeface);
            Rect bounds = new Rect();
            // Measures each line so it can be centred inside a column rebrikWidth pixels wide that
            // starts at position.x.
            paint.getTextBounds(line.text, 0, line.text.length(), bounds);
            int height = bounds.height();
            int y = currentHeightPosition;
            // With rebrikWidth 300 and a text 100 px wide, dx = 100, so the text starts 100 px
            // right of position.x.
            float dx = (rebrikWidth - bounds.width()) / 2.0f;
            float x = position.x + dx;
            // y is the text baseline. The first line sits at position.y.
            canvas.drawText(line.text, (int) x, y, paint);
            // The next baseline drops by this line's measured height plus a fixed gap of 24
            // pixels.
            currentHeightPosition += height + 24;
        }
        return mutableBitmap;
    }
    static public void openChrome(String url, BaseActivity context){
        // An implicit ACTION_VIEW intent, so any app registered for the URL can open it. Android
        // throws ActivityNotFoundException if no app handles it.
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(url));
        context.startActivity(openURL);
    }

    static public void hideKeyboard(final View view, BaseActivity context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view must be attached to a window; its token tells the input method which window to
        // close for.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    static public void showKeyboard(BaseActivity context){
        // Only sets the window's soft-input mode, which asks for the keyboard to be shown when
        // that window gains focus.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    static public boolean chekStringValidity(String myText){
        // Only the empty string fails; whitespace-only text counts as valid, and null input
        // throws.
        return !myText.equals("");
    }

    static public void sendMessage(Object obj, Handler handler, int type_message){
        // Takes a Message from the system pool. arg1 carries the type code, so the handler's
        // handleMessage can tell message kinds apart.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.arg1 = type_message;
        handler.sendMessage(msg);
    }

    static public int convertDpToPixel(float dp){
        Resources resources = MyApplication.factory().getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // One dp equals one pixel at 160 dpi. At 480 dpi, 16 dp becomes 16 * 3 = 48 px, and any
        // fraction is truncated.
        float px = dp * (metrics.densityDpi/160f);
        return (int) px;
    }

    static public boolean isHebrew(String strHebrew) {
        if (strHebrew == null) {
            return false;
        }
        if (strHebrew.length() < 1) {
            return false;
        }
        // Only the first character is tested. Null or empty input returns false before this point.
        char ch = strHebrew.charAt(0);
        // The 27 values listed are every code point from U+05D0 to U+05EA, the Hebrew letters
        // including the final forms.
        return (ch == '\u05d0'
                || ch == '\u05d1'
                || ch == '\u05d2'
                || ch == '\u05d3'
                || ch == '\u05d4'
                || ch == '\u05d5'
                || ch == '\u05d6'
                || ch == '\u05d7'
                || ch == '\u05d8'
                || ch == '\u05d9'
                || ch == '\u05db'
                || ch == '\u05dc'
                || ch == '\u05de'
                || ch == '\u05e0'
                || ch == '\u05e1'
                || ch == '\u05e2'
                || ch == '\u05e4'
                || ch == '\u05e6'
                || ch == '\u05e7'
                || ch == '\u05e8'
                || ch == '\u05e9'
                || ch == '\u05ea'
                || ch == '\u05df'
                || ch == '\u05dd'
                || ch == '\u05e5'
                || ch == '\u05da'
                || ch == '\u05e3');
    }

    public static boolean isNumeric(String str) {
        // Character.isDigit also accepts non-ASCII digits. An empty string returns true, since
        // allMatch on an empty stream holds.
        return str.chars().allMatch(Character::isDigit);
    }

    static public boolean isAlphaNumeric(String s, boolean isHebrew){
        // Allows ASCII letters, digits and spaces, plus the same 27 Hebrew letters when isHebrew
        // is true. The + means an empty string fails.
        String pattern = "^[a-zA-Z0-9 " + ((isHebrew) ? "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05e3\u05dd\u05e5\u05df\u05da" : "") + "]+$";
        return s.matches(pattern);
    }

    static public int getCurrenyYear() {
        // The year comes from a Calendar in the default time zone and locale.
        return Calendar.getInstance().get(Calendar.YEAR);
    }


    public static Pair<Boolean, String> isScoreValid(String score){


        // The checks run in order, and the first failing one supplies the message. An all-zero
        // score is refused before any format checks.
        if(score.equals("00:00:00")){
            return new Pair<>(false, "result cant be 00:00:00");
        }

        if(score.length() != 8) {
            return new Pair<>(false, "the result must contains exactly 8 characters");
        }
        else if(score.charAt(2) != ':' || score.charAt(5) != ':') {
            return new Pair<>(false, "the caracter : is not appear as expected");
        }

        String[] array_score = score.split(":");
        if(!isNumeric(array_score[0]))
            return new Pair<>(false, "the format should be HH:MM:SS");
        if(!isNumeric(array_score[1]))
            return new Pair<>(false, "the format should be HH:MM:SS");
        if(!isNumeric(array_score[2]))
            return new Pair<>(false, "the format should be HH:MM:SS");


        int Hours = Integer.parseInt(array_score[0]);
        int Mintes = Integer.parseInt(array_score[1]);
        int Seconds = Integer.parseInt(array_score[2]);



        // Range checks run hours, then minutes, then seconds: "01:75:00" fails with the minutes
        // message.
        if (Hours > 99){
            return new Pair<>(false, "hours is greater than 99");
        }
        if(Mintes > 59){
            return new Pair<>(false, "minutes is greater than 59");
        }
        if(Seconds > 59)
            return new Pair<>(false, "seconds is greater than 59");

        // On success the message is null, so callers should read it only when the flag is false.
        return new Pair<>(true, null);
    }

    public static void cleancashe() {
        try {
            File dir = MyApplication.factory().getAppContext().getCacheDir();
            // Deletes the cache directory's whole contents and then the directory itself. Any
            // exception is swallowed, so callers get no sign of failure.
            if (dir != null && dir.isDirectory())
                deleteDir(dir);
        }
        catch (Exception ignored){

        }
    }

    /**
     * Deletes depth-first: a directory's children go before the directory, since File.delete
     * removes only empty directories. It stops and returns false at the first failure, and also
     * when list() returns null.
     */
    private static boolean deleteDir(File file){
        if(file != null && file.isDirectory()){
            String[] children = file.list();
            if(children == null)
                return false;
            for(String child : children) {
                boolean success = deleteDir(new File(file, child));
                if(!success)
                    return false;
            }
        }
        return file.delete();
    }


    static public void saveImageToGallery(Bitmap bitmap, String image_name){
        // image_name serves as both title and description of the MediaStore entry. The returned
        // URI string is not used.
        MediaStore.Images.Media.insertImage(MyApplication.factory().getContentResolver(), bitmap, image_name, image_name);
    }




    public static String generateString() {
        // A random UUID with its dashes removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns a color resource id, not a color value; callers must resolve it, as
     * drawStringonBitmap does. Positions 1 to 3 map to the medal colors and every other position
     * to transparent.
     */
    public static int getColorByPosition(int position){
        switch (position){
            case 1:
                return R.color.gold;
            case 2:
                return R.color.silver;
            case 3:
                return R.color.bronza;
            default:
                return R.color.transperent;
        }
    }

    public enum BroadcastMessage {
        participantCommentsChanged,
        networkStateChanged,
        shareBtnClickedInViewPager,
        enrollmentAndCompsCome,
        participantSelfiesChanged,
        manuallyScoreInserted,
        locationDidUpdate
    }

    /**
     * Picks which of the three image files getEventImage points to.
     */
    public enum EventImageType {
        square,
        longg,
        big
    }


}
