/*
 * Static helpers shared across the app, falling into a few groups. One group converts dates
 * between the fixed "yyyy-MM-dd HH:mm" pattern and display patterns taken from AppManager or
 * string resources. Another shows custom toasts, and another resolves resources by name through
 * fallback chains. The rest tint and blur views, repeat scrolls while a button is held, check
 * storage and permissions, and convert small values. The only shared state is the static toast
 * field: showNonStackableToast stores each toast it shows there, and
 * showNonStackableToastBackgroundWhite cancels the stored one before showing a new one.
 */
package com.brimevel.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.AppManager;
import com.brimevel.tools.ui.ColorizableButton;
import com.example.brimevel.R;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Tools {
    /************************************************** ATTRIBUTS **************************************************/
    //tags :
    private static final String TAG = "Tools";

    //storage locations :
    public static final String NOT_INSTALLED = "notInstalled";
    /**
     * Labels returned by getAppSourceDir and compared in getAvailableMemorySizeOnDeviceLong; any
     * label other than these two makes that method report 0 bytes.
     */
    public static final String EXTERNAL_STORAGE = "external";
    public static final String INTERNAL_STORAGE = "internal";

    public static final int FILE_TYPE_IMAGE = 2;
    public static final int FILE_TYPE_AUDIO = 1;

    private static final String BOOT = "ro.boot.serialno:";
    private static final String RIL = "ril.serialnumber:";
    private static final String RO = "ro.serialno:";
    private static final String SYS = "sys.serialnumber:";

    /**
     * Last toast shown by showNonStackableToast; the private showToast declares a local of the
     * same name, so toasts it shows are never stored here.
     */
    private static Toast toast;

    /************************************************** PUBLIC FUNCTIONS **************************************************/
    protected static boolean isSerialNumberValid(String props) {
        // Rejects null, "undefined" in any letter case, anything starting with six zeros, and
        // anything containing 123456 or ABCDEF; the upper-casing makes "abcdef" fail as well, so
        // "x9abcdefz" is invalid.
        return props != null
                && !props.equalsIgnoreCase("undefined")
                && !props.startsWith("000000")
                && !props.contains("123456")
                && !props.toUpperCase().contains("ABCDEF");
    }

    /**
     * Uses the default locale and only the "yyyy-MM-dd HH:mm" pattern; null input or unparsable
     * text gives null, so callers must null-check. Text after the minutes is not read.
     */
    public static java.util.Date parseDate( String dateString ) {
        if (dateString != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                return formatter.parse(dateString);
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Same as parseDate, but every 'T' is first turned into a space, so a date and a time joined
     * by 'T' still match the pattern.
     */
    public static java.util.Date parseDateComplete( String dateString ) {
        if (dateString != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                dateString = dateString.replace('T', ' ');
                return formatter.parse(dateString);
            } catch (ParseException e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Locale.US keeps digits ASCII whatever the device language; null gives an empty string, not
     * null. The output uses the pattern that parseDate reads, so the two round-trip to minute
     * precision.
     */
    public static String dateTimeToString(java.util.Date d){
        String r = "";
        if (d != null){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            r = formatter.format(d);
        }
        return r;
    }

    /**
     * The single-argument variants fetch the display pattern from the AppManager singleton on
     * every call, so that singleton must be available. All of them return the input untouched when
     * it cannot be converted.
     */
    public static String formattedAsDate( String dateString ) {
        return genericDateTimeFormatter(dateString, "yyyy-MM-dd", AppManager.getAppManager().getDateFormat());
    }

    public static String formattedAsDateTime( String dateString ) {
        return genericDateTimeFormatter(dateString, "yyyy-MM-dd HH:mm", AppManager.getAppManager().getDateTimeFormat());
    }

    public static String formattedAsDateTimeWithoutYear( String dateString ) {
        return genericDateTimeFormatter(dateString, "yyyy-MM-dd HH:mm", AppManager.getAppManager().getDateTimeWithoutYearFormat());
    }

    /**
     * The two-argument variants take the output pattern from the caller instead of AppManager.
     */
    public static String formattedAsDate( String dateString, String format) {
        return genericDateTimeFormatter(dateString, "yyyy-MM-dd", format);
    }

    public static String formattedAsDateTime( String dateString, String format) {
        return genericDateTimeFormatter(dateString, "yyyy-MM-dd HH:mm", format);
    }

    /**
     * The AppManager time format is split on "-" into unit labels: index 0 for hours, 1 for
     * minutes and 2 for seconds. It must therefore yield at least three parts, or the label
     * lookups throw.
     */
    public static String timeToString(int totalTime){
        String[] timeFormat = AppManager.getAppManager().getTimeFormat().split("-");
        String result = "";
        // totalTime is in milliseconds; the tenths of a second computed next are only used for
        // rounding when under a minute.
        int time_sec = totalTime/1000;

        //get milliseconds (but using only the first digit)
        int time_dsec = (totalTime%1000)/100;
        // time_sec is reduced to the seconds left over after whole minutes; time_hour is taken
        // from the total minutes.
        int time_min = time_sec/60;
        time_sec = time_sec - time_min*60;
        int time_hour = time_min/60;

        // Under one minute the seconds are rounded by the tenths digit: 4567 ms gives 4 s plus 5
        // tenths, so it shows 5 with the seconds label. Longer durations are truncated instead.
        if(time_min == 0){
            if(time_dsec>=5) time_sec ++;
            result = time_sec + " "+ timeFormat[2];
        }else if(time_hour == 0){
            // Example: 125000 ms gives 2 minutes and 5 seconds, shown as "2 <min> 5 <sec>" with
            // the format's labels.
            result = time_min + " "+ timeFormat[1] + " " + time_sec + " "+ timeFormat[2];
        }else{
            // Minutes are shown as the remainder after whole hours: 3725000 ms gives 3725 s, 62
            // min and 1 h, shown as 1 h, 2 min and 5 s with the labels.
            result = time_hour + " "+ timeFormat[0] + " " +
                    (time_min - time_hour*60) + " "+ timeFormat[1] + " "
                    + time_sec + " "+ timeFormat[2];
        }

        return result;
    }

    /**
     * Modify the string format of a date
     *
     * @Param dateString String : contain the date has the inputFormat format
     * @Param inputFormat String (in regards of the type of date : see SimpleDateFormat java doc)
     * @Return String : the same date format as the outputFormat format
     */
    private static String genericDateTimeFormatter( String dateString, String inputFormat, String outputFormat ){
        // When both patterns are equal the input is returned as is, with any 'T' still in it. A
        // failed parse or format is swallowed by the catch, so the original string comes back.
        if( dateString != null && !outputFormat.equals(inputFormat)){
            try{
                // ISO-style text joins date and time with 'T'; changing it to a space lets the
                // space-separated input pattern match.
                dateString = dateString.replace('T',' ');
                // Parsing uses Locale.US so ASCII digits are read the same on every device.
                SimpleDateFormat formatter = new SimpleDateFormat(inputFormat, Locale.US);
                Date date = formatter.parse(dateString);
                // Formatting uses the default locale, so month and day names in the output follow
                // the device language.
                formatter = new SimpleDateFormat(outputFormat);
                dateString = formatter.format(date);
            }catch(Exception e){}
        }
        return dateString;
    }

    /**
     * Days are compared by formatting both dates with the resource pattern and comparing the
     * strings. How precise the match is depends entirely on that pattern. Today is checked first,
     * then yesterday, then tomorrow, and anything else gets the formatted date itself.
     */
    public static String formatAllDate(Context context, Date d){
        Date today = new Date();
        DateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.complete_date_format));
        Calendar c = Calendar.getInstance();

        String todayStr = dateFormat.format(today);
        String tomorrowOrYesterdayStr = dateFormat.format(d);

        // The string for d is formatted once here, then reformatted in each later comparison.
        if (todayStr.equals(tomorrowOrYesterdayStr)){
            return context.getString(R.string.today);
        }

        // The calendar starts at now and steps back one day to build yesterday's string.
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -1);
        tomorrowOrYesterdayStr = dateFormat.format(c.getTime());

        if(tomorrowOrYesterdayStr.equals(dateFormat.format(d))){
            return context.getString(R.string.yesterday);
        }

        // Adding 2 moves the calendar from yesterday to tomorrow, since it is already one day
        // back.
        c.add(Calendar.DAY_OF_MONTH, 2);
        tomorrowOrYesterdayStr = dateFormat.format(c.getTime());

        if(tomorrowOrYesterdayStr.equals(dateFormat.format(d))){
            return context.getString(R.string.tomorrow);
        }

        // Neither today, yesterday nor tomorrow matched, so the date is shown with the resource
        // pattern.
        return dateFormat.format(d);
    }

    /**
     * Same today/yesterday/tomorrow check as formatAllDate, with a different resource pattern. If
     * that pattern includes the time, the two dates must agree to the shown time unit to match.
     */
    public static String formatTodayYesterdayOrTommorrow(Context context, Date d){
        Date today = new Date();
        DateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_time_format_slashes));
        Calendar c = Calendar.getInstance();

        String todayStr = dateFormat.format(today);
        String tomorrowOrYesterdayStr = dateFormat.format(d);

        if (todayStr.equals(tomorrowOrYesterdayStr)){
            return context.getString(R.string.today);
        }

        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -1);
        tomorrowOrYesterdayStr = dateFormat.format(c.getTime());

        if(tomorrowOrYesterdayStr.equals(dateFormat.format(d))){
            return context.getString(R.string.yesterday);
        }

        c.add(Calendar.DAY_OF_MONTH, 2);
        tomorrowOrYesterdayStr = dateFormat.format(c.getTime());

        if(tomorrowOrYesterdayStr.equals(dateFormat.format(d))){
            return context.getString(R.string.tomorrow);
        }

        return dateFormat.format(d);
    }

    /**
     * Both patterns use the default locale. Only ParseException is caught, which logs and returns
     * dateString unchanged; an invalid pattern or a null dateString throws to the caller.
     */
    public static String modifyFormatDate( String formatBase, String dateString, String model ){
        try {
            SimpleDateFormat sdf_formatBase = new SimpleDateFormat(formatBase);
            java.util.Date mDate = sdf_formatBase.parse(dateString);
            SimpleDateFormat sdf_model = new SimpleDateFormat(model);
            return String.valueOf(sdf_model.format(mDate));

        }
        catch (ParseException e) {
            Log.d("ERROR", "parsing Date");
        }
        return dateString;
    }

    /*---------------------------------------- COMPARISON ----------------------------------------*/
    public static boolean isOlderThan( Date date1, Date date2, int nbrOfDays ){
        // Adds nbrOfDays calendar days to date1 and tests whether the result is strictly before
        // date2. With 7 days, true means date1 is more than 7 days earlier than date2; an exact
        // match gives false.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date1);
        cal.add(Calendar.DATE, nbrOfDays);
        java.util.Date myDate = cal.getTime();
        return myDate.before(date2);
    }

    /*---------------------------------------- TOAST ----------------------------------------*/
    public static Toast showToast(Context context, CharSequence text) {
        // Every public showToast variant delegates to the private showToast and differs only in
        // background drawable, text color, duration and the extra-show flag.
        return showToast(context, text, R.drawable.background_round_black, Color.WHITE, Toast.LENGTH_SHORT, false);
    }

    public static Toast showToastLong(Context context, CharSequence text) {
        return showToast(context, text, R.drawable.background_round_black, Color.WHITE, Toast.LENGTH_LONG, false);
    }

    /**
     * longDuration=true makes showToast call show() a second time on the same toast.
     */
    public static Toast showToastExtraLong(Context context, CharSequence text) {
        return showToast(context, text, R.drawable.background_round_black, Color.WHITE, Toast.LENGTH_LONG, true);
    }

    public static Toast showToastShortBackgroundWhite(Context context, CharSequence text) {
        // The white short toast is cancelled after 500 ms, well before LENGTH_SHORT would end.
        final Toast customToast = showToast(context, text, R.drawable.background_round_white, Color.BLACK, Toast.LENGTH_SHORT, false);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        customToast.cancel();
                    }
                },
                500);
        return customToast;
    }

    public static Toast showToastBackgroundWhite(Context context, CharSequence text) {
        return showToast(context, text, R.drawable.background_round_white, Color.BLACK, Toast.LENGTH_SHORT, false);
    }

    public static Toast showToastLongBackgroundWhite(Context context, CharSequence text) {
        return showToast(context, text, R.drawable.background_round_white, Color.BLACK, Toast.LENGTH_LONG, false);
    }

    /*---------------------------------------- RESSOURCES ----------------------------------------*/
    /*---------- BOOLEAN ----------*/
    public static boolean isResourceTrue( Context context, int resourceName ){
        // Only the text "true", in any letter case, counts as true, so "1" or "yes" give false. An
        // unknown id makes getString throw Resources.NotFoundException.
        String res = context.getResources().getString(resourceName);
        return res != null && res.equalsIgnoreCase("true");
    }

    public static boolean isResourceTrue( Context context, String resourceName ){
        // getIdentifier returns 0 for an unknown name; that case returns false instead of letting
        // getString throw.
        int res = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if(res !=0 ){
            return isResourceTrue(context, res);
        }
        return false;
    }

    public static int getResourceIdByName(Context context, String resourceName, int defaultValue, String resourceFormat){
        // resourceFormat is the resource type, such as "drawable"; an unknown name gives
        // defaultValue.
        int res = context.getResources().getIdentifier(resourceName, resourceFormat, context.getPackageName());
        if(res != 0)
            return res;
        return defaultValue;
    }

    /*---------------------------------------- RESSOURCES ARRAY ----------------------------------------*/
    /*---------- BOOLEAN ----------*/
    public static boolean[] booleanResourceArray( Context context, int resourceArrayName ){
        // The string resource holds comma-separated values, which are not trimmed, so " true"
        // becomes false. split drops trailing empty items ("true,," yields one element), while an
        // empty string yields one false element.
        String r = context.getResources().getString(resourceArrayName);
        if (r != null){
            String[] rSplited = r.split(",");
            boolean[] rBolean = new boolean[rSplited.length];
            for (int i=0; i<rSplited.length; i++){
                rBolean[i] = rSplited[i].equalsIgnoreCase("true");
            }
            return rBolean;
        }else{
            return null;
        }
    }
    /*---------- STRING ----------*/
    public static String[] stringResourceArray( Context context, int resourceArrayName ){
        // Items are not trimmed, so "a, b" gives "a" and " b".
        String r = context.getResources().getString(resourceArrayName);
        if (r != null){
            String[] rSplited = r.split(",");
            String[] rString = new String[rSplited.length];
            System.arraycopy(rSplited, 0, rString, 0, rSplited.length);
            return rString;
        }else{
            return null;
        }
    }
    /*---------- INT ----------*/
    public static int[] intResourceArray( Context context, int resourceArrayName ){
        // Integer.parseInt throws NumberFormatException on any item with spaces or other
        // non-digits, so "1, 2" fails on " 2".
        String r = context.getResources().getString(resourceArrayName);
        if (r != null){
            String[] rSplited = r.split(",");
            int[] rInt = new int[rSplited.length];
            for (int i=0; i<rSplited.length; i++){
                rInt[i] = Integer.parseInt(rSplited[i]);
            }
            return rInt;
        }else{
            return null;
        }
    }
    /*---------- FLOAT ----------*/
    public static float[] floatResourceArray( Context context, int resourceArrayName ){
        // Float.parseFloat ignores surrounding whitespace, so "1.5, 2" parses to 1.5 and 2.0;
        // non-numeric items throw NumberFormatException.
        String r = context.getResources().getString(resourceArrayName);
        if (r != null){
            String[] rSplited = r.split(",");
            float[] rFloat = new float[rSplited.length];
            for (int i=0; i<rSplited.length; i++){
                rFloat[i] = Float.parseFloat(rSplited[i]);
            }
            return rFloat;
        }else{
            return null;
        }
    }

    /*---------------------------------------- VISUAL ----------------------------------------*/
    public static void setRoundedCornersImageView( Context context, int drawableID , ImageView imageview){
        // Rounded corner bitmap
        Bitmap fullBitmap = ((BitmapDrawable) context.getResources().getDrawable(drawableID)).getBitmap();
        // The cast above needs a BitmapDrawable, so vector or shape drawables throw
        // ClassCastException. The copy keeps the source width, height and config.
        Bitmap roundedBitmap = Bitmap.createBitmap(fullBitmap.getWidth(), fullBitmap.getHeight(), fullBitmap.getConfig());
        Canvas canvas = new Canvas(roundedBitmap);
        Paint shader = new Paint();
        shader.setAntiAlias(true);
        // The shader fills the rounded rectangle with the source pixels; CLAMP only affects pixels
        // outside the bitmap, and the rectangle covers exactly the bitmap.
        shader.setShader(new BitmapShader(fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0f, 0f, fullBitmap.getWidth(), fullBitmap.getHeight());
        // The corner radius is 100 px whatever the image size, so a 200 x 200 bitmap becomes a
        // full circle.
        canvas.drawRoundRect(rect, 100, 100, shader);
        imageview.setImageBitmap(roundedBitmap);
    }

    public static boolean isEmailValid(String email) {
        String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                ")+";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isPseudoValid(String pseudo){
        // {0,64} accepts the empty string and rejects anything over 64 characters. Allowed
        // characters are the escaped Unicode ranges, ASCII letters and digits, underscore, the
        // escaped apostrophe, space and hyphen.
        String expression = "[\u4e00-\u9fa5_A-z\u00c0-\u00fa0-9_\u2019 -]{0,64}";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(pseudo);
        return matcher.matches();
    }

    /*---------------------------------------- SYSTEM ----------------------------------------*/
    public static void quitAppCompletely(Context mContext) {
        // The home screen is launched before the process is killed, so the user lands on the
        // launcher; no code after this call runs.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Handles two gestures on the button: a tap scrolls once by 100 px through the click listener.
     * Holding it starts repeated 100 px scrolls after 300 ms and repeats every 100 ms until the
     * finger lifts or the gesture is cancelled.
     */
    public static void scrollToOnButtonClick( final HorizontalScrollView scrollView, Button button, final boolean scrollToRight ){
        button.setOnTouchListener(new View.OnTouchListener() {
            private Handler mHandler;
            private long mInitialDelay = 300;
            private long mRepeatDelay = 100;

            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second ACTION_DOWN while a repeat is already scheduled is consumed and
                        // starts nothing new.
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, mInitialDelay);
                        break;
                    // A cancelled gesture stops the repeat the same way as ACTION_UP.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHandler == null) return true;
                        // Removing the pending runnable stops the repeat loop; clearing mHandler
                        // lets the next press start a fresh one.
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        break;
                }
                // Returning false leaves the event to the button's own handling, which includes
                // the click listener below.
                return false;
            }
            Runnable mAction = new Runnable() {
                @Override public void run() {
                    // HorizontalScrollView clamps scrollTo to its content, so holding at an end
                    // keeps running without moving.
                    if(scrollToRight) scrollView.scrollTo(scrollView.getScrollX()+100, scrollView.getScrollY());
                    else scrollView.scrollTo(scrollView.getScrollX()-100, scrollView.getScrollY());
                    // The runnable posts itself again, so it repeats until ACTION_UP or
                    // ACTION_CANCEL removes it.
                    mHandler.postDelayed(this, mRepeatDelay);
                }
            };
        });
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scrollToRight) scrollView.scrollTo(scrollView.getScrollX()+100, scrollView.getScrollY());
                else scrollView.scrollTo(scrollView.getScrollX()-100, scrollView.getScrollY());
            }
        });
    }

    public static void scrollToOnButtonClick( final HorizontalScrollView scrollView, ColorizableButton button, final boolean scrollToRight ){
        // Saved before setOnTouchListener replaces it, so the button's usual touch handling can
        // still be called.
        final View.OnTouchListener listener = button.getBasicOnTouchListener();
        button.setOnTouchListener(new View.OnTouchListener() {
            private Handler mHandler;
            private long mInitialDelay = 300;
            private long mRepeatDelay = 100;

            @Override public boolean onTouch(View v, MotionEvent event) {
                // Each event goes to the saved listener first, then through the same
                // press-and-hold logic as the Button overload.
                listener.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, mInitialDelay);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHandler == null) return true;
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        break;
                }
                return false;
            }
            Runnable mAction = new Runnable() {
                @Override public void run() {
                    if(scrollToRight) scrollView.scrollTo(scrollView.getScrollX()+100, scrollView.getScrollY());
                    else scrollView.scrollTo(scrollView.getScrollX()-100, scrollView.getScrollY());
                    mHandler.postDelayed(this, mRepeatDelay);
                }
            };
        });
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scrollToRight) scrollView.scrollTo(scrollView.getScrollX()+100, scrollView.getScrollY());
                else scrollView.scrollTo(scrollView.getScrollX()-100, scrollView.getScrollY());
            }
        });
    }

    public static void showDelayedDialog(final Context context, final Dialog dialog, final int duration) {
        // The handler belongs to the calling thread, so the dialog is shown on that thread; the
        // call must come from a thread with a Looper.
        Handler handlerDelayedDialog = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // The background thread sleeps for duration ms and then posts the show back to the
                // calling thread. If the thread is interrupted during the sleep, it returns and
                // the dialog is never shown.
                handlerDelayedDialog.post(new Runnable() {
                    public void run() {
                        // context must be an Activity, or the cast throws; the dialog is skipped
                        // when that Activity is already finishing.
                        if(!((Activity)context).isFinishing()) dialog.show();
                    }
                });
            }
        };
        // The sleep runs on a new thread, so the caller returns at once.
        new Thread(task).start();
    }

    //-------------------------------------------------------OPTIMAL UI---------------------------------------------------------------

    public static void hideActionBar(Activity context){
        // FLAG_FULLSCREEN hides the status bar; a null Activity or window leaves everything as it
        // is.
        if(context != null && context.getWindow()!=null){
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideButtonBar(Window w) {
        // Hides the navigation and status bars together; the system clears these flags again on
        // the next user interaction.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = w.getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static void hideMainView(final View toHide, final Activity context, final int duration){
        // The view is hidden at once and a background thread shows it again after duration ms.
        toHide.setVisibility(View.INVISIBLE);
        Thread timerForDisplayNavBar = new Thread() {
            public void run() {
                try {
                    sleep(duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so the view is made visible even when the sleep is
                    // interrupted; runOnUiThread is needed because views may only change on the UI
                    // thread.
                    context.runOnUiThread(new Runnable(){
                        public void run() {
                            toHide.setVisibility(View.VISIBLE);
                        }});
                }
            }
        };
        timerForDisplayNavBar.start();
    }

    //-------------------------------------------------------PERMISSIONS---------------------------------------------------------------

    public static boolean hasPermissions( Context context, String... permissions ) {
        // Below API 23 permissions are granted at install, so the result is true. It is also true
        // for a null context, a null array or no permissions, and false as soon as one permission
        // is not granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //-------------------------------------------------------MEMORY---------------------------------------------------------------

    public static boolean isDevelopmentMode( Context context ){
        int flags;
        try {
            // Failing to find the app's own package is turned into an unchecked
            // IllegalStateException.
            flags = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // True when the app was built debuggable.
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as no external storage.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    private static long getAvailableExternalMemorySizeLong() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are available blocks times block size, with both values already held as
            // long.
            long freeMemory = availableBlocks * blockSize;
            Log.d(TAG, "exists an external memory with :\n"+availableBlocks+" * "+blockSize+" = "+freeMemory+" bits of memory");
            return freeMemory;
        } else {
            Log.d(TAG, "no external memory");
            return 0;
        }
    }

    private static long getAvailableInternalMemorySizeLong() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocks();
        // The block size is cast to long before multiplying: 4096-byte blocks times 1,000,000
        // blocks is 4,096,000,000 bytes, which is past the int range. The value is in bytes.
        long availableInternalSizeInMB = (long)stat.getBlockSize() *(availableBlocks);
        Log.d(TAG, "internal memory has : "+(long)stat.getAvailableBlocks() *(stat.getBlockSize())+"bits of memory");
        return availableInternalSizeInMB;

    }

    public static long getAvailableMemorySizeOnDeviceLong( Context c ){
        // The storage queried depends on where the installed package file lives; a NOT_INSTALLED
        // result returns 0.
        String memoryLocation = getAppSourceDir(c);
        if(memoryLocation.equals(INTERNAL_STORAGE)) {
            return getAvailableInternalMemorySizeLong();
        }
        else if(memoryLocation.equals(EXTERNAL_STORAGE)) {
            return getAvailableExternalMemorySizeLong();
        }
        return 0;
    }

    public static boolean isAvailableMemoryEnoughForDownload( Context c, int sizeNeededToDownload ) {
        long availableMemmory = getAvailableMemorySizeOnDeviceLong(c);
        Log.d(TAG, "Available Memory on " + getAppSourceDir(c) + " storage : " + availableMemmory);
        // Strictly greater, so equal free space fails, and a result of 0 from an unrecognised
        // location always fails. The needed size is an int, so it cannot go above about 2 GB.
        if(availableMemmory > sizeNeededToDownload) {
            return true;
        }
        return false;
    }

    public static String getAppSourceDir( Context c ) {
        ApplicationInfo appInfos = c.getApplicationContext().getApplicationInfo();
        Log.d(TAG, appInfos.sourceDir);
        // The location is chosen by the prefix of the package file path. Paths under /data/ count
        // as internal and /mnt/ or /sdcard/ as external; any other path, such as one under
        // /system/, gives NOT_INSTALLED.
        if(appInfos.sourceDir.startsWith("/data/"))
            return INTERNAL_STORAGE;
        else if(appInfos.sourceDir.startsWith("/mnt/") || appInfos.sourceDir.startsWith("/sdcard/"))
            return EXTERNAL_STORAGE;
        else
            return NOT_INSTALLED;
    }

    //-------------------------------------------------------CONVERTERS---------------------------------------------------------------
    public static String arrayToString(String separator, String[] tableau) {
        StringBuilder sb = new StringBuilder();
        // The separator goes between items only, so {"a","b"} with "," gives "a,b". An empty array
        // gives "", and null items print as "null".
        for(int i = 0; i < tableau.length; i++){
            if( i == tableau.length - 1){
                sb.append(tableau[i]);
            }
            else
                sb.append((tableau[i] + separator));
        }
        return sb.toString();
    }

    public static String arrayToString(String separator, int[] tableau) {
        // Same joining as the String overload, so {1,2,3} with "-" gives "1-2-3".
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < tableau.length; i++){
            if( i == tableau.length - 1){
                sb.append(tableau[i]);
            }
            else
                sb.append((tableau[i] + separator));
        }
        return sb.toString();
    }

    //-------------------------------------------------------VISUAL---------------------------------------------------------------
    public static void adjustFontScale(Context context, Configuration configuration) {
        // Force a font scale of 1 whatever the system font size setting
        configuration.fontScale = (float) 1;
        // The metrics object from resources is refilled from the default display before it is
        // used.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Making scaledDensity equal density makes one sp the same size as one dp, cancelling the
        // user's font size setting. updateConfiguration then pushes both changes to the resources.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public static void adjustFontStyleForTablet( Context mContext, TextView tv_myTextView ){
        // Same large-screen test as isDeviceATablet: LARGE and XLARGE layouts both count.
        boolean tabletSize = (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (tabletSize) {
            Log.e("Tools", "adjustFontStyleForTablet");
            // On large screens the text view is switched to the platform's small text appearance,
            // replacing its size, color and style.
            tv_myTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
        }
    }

    public static String capitalize(String full) {
        final String ACTIONABLE_DELIMITERS = " ,.-;"; // these cause the character following to be capitalized
        StringBuffer sb = new StringBuffer();
        boolean capitalizeNext = true;

        for (int i = 0; i < full.length(); i++) {
            if (capitalizeNext)
                sb.append(Character.toUpperCase(full.charAt(i)));
            else
                sb.append(Character.toLowerCase(full.charAt(i)));

            // Each character after a space, comma, period, hyphen or semicolon is uppercased and
            // all others are lowercased. So "hello-WORLD foo" gives "Hello-World Foo".
            capitalizeNext = (ACTIONABLE_DELIMITERS.indexOf((int) full.charAt(i)) >= 0);
        }
        // Trimming happens after the case change, so " abc" gives "Abc".
        return sb.toString().trim();
    }

    public static String getApiKeyOrNull( Context context, String metaDataKey ) {
        try {
            // Reads a manifest meta-data string for the key; Bundle.getString gives null when the
            // key is absent, and a failed package lookup also gives null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString(metaDataKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setColorBackground( Context context, Drawable drawable, String colorName ){
        // The color is looked up by resource name, so an unknown name throws
        // Resources.NotFoundException.
        int color = getColor(context, colorName);

        // API 29+ uses BlendModeColorFilter and older versions use the PorterDuff overload. SRC_IN
        // keeps the drawable's alpha shape and replaces its colors with the given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(color,PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setColorBackground( Drawable drawable, int color ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(color,PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setColorBackground( Context context, View view, String colorName ){
        int color = getColor(context, colorName);
        setColorBackground(view, color);
    }

    public static void setColorBackground( View view, int color ){
        view.setBackgroundColor(color);
    }

    public static int getColor( Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }


    public static int getColor( Context context, String colorName ){
        // An unknown name gives id 0, and ContextCompat.getColor then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return getColor(context, id);
    }

    public static void setProgressBar(Context context, ProgressBar progressBar, String colorName){
        // Color names are built from the lowercased name, so "Blue" looks up blue_background_light
        // and blue_background_dark.
        Drawable backgroundLight = new ColorDrawable(Tools.getColor( context, colorName.toLowerCase() + "_background_light"));
        Drawable backgroundDark = new ColorDrawable(Tools.getColor( context, colorName.toLowerCase() + "_background_dark"));
        // The ScaleDrawable scales the dark layer's width only, anchored left; the ProgressBar
        // sets its level from the progress, so the dark fill grows left to right.
        backgroundDark = new ScaleDrawable(backgroundDark, Gravity.LEFT, 1, -1);
        // The light layer is used for both the background and the secondary progress; the ids set
        // next tell the ProgressBar which layer plays which role.
        Drawable[] layers = {backgroundLight, backgroundLight, backgroundDark};
        LayerDrawable progressBarDrawable = new LayerDrawable(layers);
        progressBarDrawable.setId(0, android.R.id.background);
        progressBarDrawable.setId(1, android.R.id.secondaryProgress);
        progressBarDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(progressBarDrawable);
    }

    //-------------------------------------------------------IDENTIFIER---------------------------------------------------------------
    public static int getIdentifier(Context context, String type, String name) {
        // The name is lowercased to fit resource naming; 0 means not found.
        Log.d(TAG, "getIdentifier: " + name.toLowerCase());
        return context.getResources().getIdentifier(name.toLowerCase(), type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String prefix, String suffix) {
        Log.d(TAG, "getIdentifier: " + prefix.toLowerCase() + "_" + suffix.toLowerCase());
        // Builds prefix_suffix in lowercase, so ("Btn","Play") looks up btn_play.
        return context.getResources().getIdentifier(prefix.toLowerCase() + "_" + suffix.toLowerCase(), type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String prefix, String infix, String suffix) {
        int identifier = 0;
        // Tries prefix_infix_suffix first when a suffix is given, and falls back to prefix_infix
        // when the suffix is null, empty or not found. For example ("btn","play","red") tries
        // btn_play_red, then btn_play.
        if(suffix != null && !suffix.isEmpty()) {
            Log.d(TAG, "getIdentifier: " + prefix.toLowerCase() + "_" + infix.toLowerCase() + "_" + suffix.toLowerCase());
            identifier = context.getResources().getIdentifier(prefix.toLowerCase() + "_" + infix.toLowerCase() + "_" + suffix.toLowerCase(), type, context.getPackageName());
        }
        if(identifier == 0)
            identifier = getIdentifier(context, type, prefix, infix);
        return identifier;
    }

    public static int getIdentifier(Context context, String type, String prefix, String infix, String intermediateSuffix, String suffix) {
        int identifier = 0;
        // The fallback chain runs in this order, each step only when the previous one returned 0:
        // prefix_infix_intermediate_suffix, prefix_infix_intermediate, prefix_infix_suffix,
        // prefix_infix, then prefix. With ("icon","menu","large","dark"), icon_menu_large_dark is
        // tried first and icon last.
        if(intermediateSuffix != null && suffix != null) identifier = getIdentifier(context, type, prefix + "_" + infix, intermediateSuffix + "_" + suffix);
        if(identifier == 0) {
            if(intermediateSuffix != null) identifier = getIdentifier(context, type, prefix + "_" + infix, intermediateSuffix);
            if(identifier == 0) {
                if(suffix != null) identifier = getIdentifier(context, type, prefix + "_" + infix, suffix);
                if(identifier == 0) {
                    identifier = getIdentifier(context, type, prefix, infix);
                    if(identifier == 0) identifier = getIdentifier(context, type, prefix);
                }
            }
        }
        return identifier;
    }

    //-------------------------------------------------------VISUAL---------------------------------------------------------------

    public static void blur( Context context, BlurView dialogBlurView){
        // The default radius comes from the default_blur_radius integer resource.
        blur(context, dialogBlurView, context.getResources().getInteger(R.integer.default_blur_radius));
    }

    public static void blur( Context context, BlurView dialogBlurView, float blurLevel ){
        // context must be an Activity, or the cast throws; the blur samples the window's content
        // view.
        View decorView = ((Activity) context).getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        // The window background is passed on so BlurView clears each frame with it before drawing
        // the blurred content.
        Drawable windowBackground = decorView.getBackground();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On versions below API 17 the BlurView is left unconfigured.
            dialogBlurView.setupWith(rootView, new RenderScriptBlur(context))
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(blurLevel);
        }
    }

    private static Bitmap captureScreenShot( View v ) {
        // ARGB_4444 uses half the memory of ARGB_8888 at lower color depth. The view must already
        // be laid out, since a zero width or height makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        // The background is drawn first so the view's content sits on top of it.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // Without a background a semi-transparent black fill is used instead.
            canvas.drawColor(Color.parseColor("#80000000"));
        }
        v.draw(canvas);
        return returnedBitmap;
    }

    public static void blurOld( Context context, View viewToBlur, View previousView, ArrayList<View> toHide ) {
        // A null result, on versions below API 17, falls back to a flat overlay color.
        BitmapDrawable blurred = Tools.getBitmapBlur(context, viewToBlur, previousView, toHide);
        if(blurred != null) viewToBlur.setBackground(blurred);
        else viewToBlur.setBackgroundColor(context.getResources().getColor(R.color.black_overlay));
    }

    public static BitmapDrawable getBitmapBlur( Context context, View viewToBlur, View previousView, ArrayList<View> toHide) {
        if (Build.VERSION.SDK_INT >= 17) {
            // The listed views are hidden during the capture so they are left out of the blur, and
            // made visible again once it is done.
            for(View v : toHide) v.setVisibility(View.INVISIBLE);
            final float blurRadius= 20f, scaleFactor= 0.2f;

            Bitmap screenshot = (previousView == null) ? captureScreenShot(viewToBlur) : captureScreenShot(previousView);

            // The capture is scaled to 20% before blurring, for example 1080 x 1920 to 216 x 384.
            // This makes the blur cheaper, and the 20 px radius spreads wider once the result is
            // stretched back to full size.
            int width = Math.round(screenshot.getWidth() * scaleFactor);
            int height = Math.round(screenshot.getHeight() * scaleFactor);
            Bitmap inputBitmap = Bitmap.createScaledBitmap(screenshot, width, height, false);
            // A copy of the scaled input serves as the target bitmap that the blur result is
            // written into.
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            //Intrinsic Gausian blur filter
            intrinsicBlur.setRadius(blurRadius);
            intrinsicBlur.setInput(tmpIn);
            // The blur runs from tmpIn into tmpOut; copyTo then writes the result into
            // outputBitmap.
            intrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            // Visibility is restored only after the capture, so the caller sees the views again
            // before the drawable is returned.
            for(View v : toHide) v.setVisibility(View.VISIBLE);

            return new BitmapDrawable(context.getResources(), outputBitmap);
        } else return null;
    }

    /*---------------------------------------- FORMAT ----------------------------------------*/
    public static String convertMilliseconds( long milliseconds) {
        // Non-breaking spaces keep each number with its unit. Minutes and seconds get a leading
        // zero only when a larger unit is shown: 65000 ms gives "1 m 05 s", 3605000 ms gives "1 h
        // 05 s", and 0 ms gives "0 s".
        int totalSeconds = (int) (milliseconds / 1000);
        int hours = totalSeconds / 3600;
        int minutes = ((totalSeconds % 3600) / 60);
        int seconds = (totalSeconds % 60);
        String hour = "";
        String minute = "";
        String second = "";

        if(hours > 0)
            hour = hours + "\u00a0h";
        // The zero is added first; the minute digits are appended after it below.
        if (((minutes < 10) && (minutes > 0)) && (hours > 0))
            minute = "0";
        if(minutes > 0) {
            // With hours shown and zero seconds, minutes get no unit, so 3720000 ms gives hours "1
            // h" and minute text "02" with no seconds part.
            if((hours > 0) && (seconds == 0))
                minute += String.valueOf(minutes);
            else
                minute += minutes + "\u00a0m";
        }
        // Zero seconds are left out whenever hours or minutes are shown, and kept only when the
        // whole value is under one second.
        if(!((seconds == 0) && ((hours > 0) || (minutes > 0)))) {
            if((seconds < 10) && ((hours > 0) || (minutes > 0)))
                second = "0";
            second += seconds + "\u00a0s";
        }

        // Each separator is added only when its leading part is present, so no space starts a
        // value under an hour.
        String separator = hours > 0 ? "\u00a0" : "";
        String separator2 = minutes > 0 ? "\u00a0" : "";
        return (hour + separator + minute + separator2 + second);
    }

    /*---------------------------------------- LISTS ----------------------------------------*/
    public static void uniformTextSize(final TextView[] tvArray){
        // Wraps the array in a list and reuses the list overload.
        uniformTextSize(new ArrayList<TextView>(Arrays.asList(tvArray)));
    }

    public static void uniformTextSize(final ArrayList<TextView> tvArray) {
        // Posting delays the work until the first view's queued messages have run, so text sizes
        // reflect layout. An empty list makes get(0) throw.
        tvArray.get(0).post(() -> {
            int minSize = (int) tvArray.get(0).getTextSize();
            for(TextView tv : tvArray) if(tv.getTextSize() < minSize) minSize = (int)tv.getTextSize();
            for(TextView tv : tvArray) {
                // The smallest current size, cut down to whole pixels, becomes every view's
                // autosize maximum. With a 1 px minimum and 1 px step, no view in the group can
                // exceed the smallest one.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, minSize, 1, TypedValue.COMPLEX_UNIT_PX);
                tv.invalidate();
            }
        });
    }

    public static void uniformTextSize(final Button[] tvArray) {
        // Same as the list overload for Buttons; an empty array makes tvArray[0] throw.
        tvArray[0].post(() -> {
            int minSize = (int) tvArray[0].getTextSize();
            for(TextView tv : tvArray) if(tv.getTextSize() < minSize) minSize = (int)tv.getTextSize();
            for(TextView tv : tvArray) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, minSize, 1, TypedValue.COMPLEX_UNIT_PX);
                tv.invalidate();
            }
        });
    }

    public static int safeParseInt(String str) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so null, non-numeric
            // and out-of-range input all give -1, which the literal "-1" gives too.
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    public static JSONArray createJSONArray( File file ) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        // FileReader uses the platform default charset; lines are joined without line breaks
        // before parsing, and the top level must be a JSON array or the constructor throws
        // JSONException.
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        String jsonAsString = sb.toString();
        return new JSONArray(jsonAsString);
    }

    //-------------------------------------------------------TABLETTE---------------------------------------------------------------
    public static boolean isDeviceATablet(Context context) {
        // LARGE and XLARGE screen layouts both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //-------------------------------------------------------RECYCLERVIEW---------------------------------------------------------------
    public static int getVisibleItemCount( RecyclerView mRecyclerView ){
        // Both positions are adapter positions from the linear layout manager.
        int firstVisibleItem = Tools.getFirstVisiblePosition(mRecyclerView);
        int lastVisibleItem = Tools.getLastVisiblePosition(mRecyclerView);

        Log.i("TOOLS", "RV Child Count : " + mRecyclerView.getChildCount());
        Log.i("TOOLS", "RV Visible Count : " + Math.max(0, lastVisibleItem - firstVisibleItem));
        Log.i("TOOLS", "RV First Visible (Adapter) : " + firstVisibleItem);
        Log.i("TOOLS", "RV Last Visible (Adapter) : " + lastVisibleItem);

        // The count is last minus first, so positions 3 to 7 on screen give 4. Two equal positions
        // give 0, including -1 on both sides when nothing is shown, and Math.max stops a negative
        // result.
        return Math.max(0, lastVisibleItem - firstVisibleItem);
    }

    public static int getFirstVisiblePosition( RecyclerView mRecyclerView ){
        if( mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager and passes this test; any other layout
            // manager, or a null view, gives 0.
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
        return 0;
    }

    public static int getLastVisiblePosition( RecyclerView mRecyclerView ){
        if( mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return 0;
    }

    //---------------------------------------------------PARALAX MOVEMENT------------------------------------------------------------------

    public static Point getViewHalfSize(View parent){
        // Integer division drops the remainder, so a width of 101 gives 50.
        int halfWidth = parent.getWidth() / 2;
        int halfHeight = parent.getHeight() / 2;
        return new Point(halfWidth, halfHeight);
    }

    public static PointF getChildOffset(View parent, View child){
        Point halfParent = getViewHalfSize(parent);
        Point halfChild = getViewHalfSize(child);

        // The child's center in parent coordinates divided by the parent's half size: 0 at the
        // parent's left edge, 1 at its center, 2 at its right edge. The *100 and *0.01 factors
        // cancel out.
        float offset_x = (child.getX() + halfChild.x) * 100 / halfParent.x * 0.01f;
        float offset_y = (child.getY() + halfChild.y) * 100 / halfParent.y * 0.01f;

        // Values above 1 are folded back so both edges map to 0 and the center to 1. With a half
        // width of 200 and a child center at 300, 1.5 becomes 0.5; above 2 or below 0 gives 0.
        if(offset_x > 2) offset_x = 0;
        else if(offset_x > 1) offset_x = 1 - (offset_x - 1);
        else if(offset_x < 0) offset_x = 0;

        if(offset_y > 2) offset_y = 0;
        else if(offset_y > 1) offset_y = 1 - (offset_y - 1);
        else if(offset_y < 0) offset_y = 0;
        return new PointF (offset_x, offset_y);
    }

    //---------------------------------------------------MISCELLANEOUS------------------------------------------------------------------

    public static Activity getActivity(Context context) {
        // Follows ContextWrapper base contexts until an Activity is found; a context whose chain
        // has no Activity, such as the application context, gives null.
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return getActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    public static Toast showNonStackableToast(Context context, CharSequence text, int backgroundId, int textColor, int toastType, boolean longDuration) {
        // The static field is overwritten before show, so a later
        // showNonStackableToastBackgroundWhite call can cancel this toast. Calling this method
        // directly does not cancel the previous one.
        toast = new Toast(context);
        View customToast = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        customToast.setBackgroundResource(backgroundId);
        toast.setView(customToast);
        // Placed at the top center, whereas showToast centers its toasts on screen.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(toastType);
        TextView textView = toast.getView().findViewById(R.id.toast_text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_toast));
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        toast.show();
        if(longDuration) toast.show();
        return toast;
    }

    public static Toast showNonStackableToastBackgroundWhite(Context context, CharSequence text) {
        // Cancelling the stored toast first makes a new one replace the previous one instead of
        // waiting for it to end.
        if(toast != null) toast.cancel();
        return showNonStackableToast(context, text, R.drawable.background_round_white, Color.BLACK, Toast.LENGTH_SHORT, false);
    }

    private static Toast showToast(Context context, CharSequence text, int backgroundId, int textColor, int toastType, boolean longDuration) {
        // Inflating with a null root means the root layout params in custom_toast are not applied.
        // The text view is found inside the toast's own view after setView.
        final Toast toast = new Toast(context);
        View customToast = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        customToast.setBackgroundResource(backgroundId);
        toast.setView(customToast);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(toastType);
        TextView textView = toast.getView().findViewById(R.id.toast_text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_toast));
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        toast.show();
        // With longDuration, show() is called a second time on the same toast.
        if(longDuration) toast.show();
        return toast;
    }

    public static int dpToPixels( Context c, int dp){
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Uses the horizontal physical dpi divided by 160, so with an xdpi of 320, 10 dp gives 20
        // px.
        float fpixels = metrics.xdpi / 160F * dp;
        return Math.round(fpixels);
    }

    public static String getLanguage()
    {
        // Returns the default locale's language code, for example "fr".
        return Locale.getDefault().getLanguage();
    }

    public static Locale mapStringToLocale( String language ){
        // Null, empty and unknown codes all fall back to the device's default locale. "fr" and
        // "it" map to language-only locales, while "pt" and "nl" also set a country.
        if(language == null || language.isEmpty()){
            return Locale.getDefault();
        }
        Locale language_locale = null;
        switch (language){
            case "cn":
                language_locale = Locale.CHINA;
                break;
            case "us":
                language_locale = Locale.US;
                break;
            case "fr":
                language_locale = Locale.FRENCH;
                break;
            case "it":
                language_locale = Locale.ITALIAN;
                break;
            case "pt":
                language_locale = new Locale("pt", "BR");
                break;
            case "nl":
                language_locale = new Locale("nl", "NL");
                break;
            default:
                language_locale = Locale.getDefault();
                break;
        }
        return language_locale;
    }

    public static float percentInInterval(float intervalBegin, float intervalEnd, float percent){
        // Below 0 clamps to the start and above 1 to the end, so percent is a fraction, not 0 to
        // 100.
        if(percent < 0){
            return intervalBegin;
        }
        if(percent > 1){
            return intervalEnd;
        }else{
            // Linear interpolation: (10, 20, 0.25) gives 10 + 10 × 0.25 = 12.5, and with the ends
            // reversed the same fraction moves from 20 toward 10.
            float remaining = intervalEnd - intervalBegin;
            float pourcent = remaining*percent;
            return intervalBegin + (pourcent);
        }
    }
}
