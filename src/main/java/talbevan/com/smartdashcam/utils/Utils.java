/*
 * Holds app-wide static state and the dash-cam settings, which live in one SharedPreferences file
 * named by APP_SETTINGS and are reached through appContext. Because of that, appContext must be
 * assigned before any preference getter or setter, set_video_size, the connectivity checks or the
 * audio helpers run. init_setting writes first-run defaults, and is_setting_inited tells whether
 * that has happened. set_video_size turns the stored screen mode and quality into the shared
 * camera and video sizes. lock_reach_max_capacity weighs the locked-video total from
 * mVideosDatabase against the stored capacity in gigabytes. Time, size, camera-orientation and
 * sound helpers complete the class.
 */
package talbevan.com.smartdashcam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Surface;

import talbevan.com.smartdashcam.R;
import talbevan.com.smartdashcam.database.VideosDatabase;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Gates both LOG overloads; when false they log nothing.
     */
    public static boolean DEBUG = true;
    /**
     * Every preference-backed method dereferences this, so it must be set first or those calls
     * throw NullPointerException.
     */
    public static Context appContext;
    public static boolean EXIT = false;
    public static final String AppName = "Dash Cam";
    public static boolean LOCK_RECORD;
    public static boolean isLoggedInFacebook;



    /**
     * COLOR_100 through COLOR_900, THEME and ROUND_CONNER_BACKGROUND each hold five entries in the
     * same hue order: Red, Blue Grey, Teal, Purple, Indigo. One index from 0 to 4 therefore picks
     * matching entries across them, and any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int[] COLOR_100 = {R.color.Red_100, R.color.Blue_Grey_100, R.color.Teal_100, R.color.Purple_100, R.color.Indigo_100};
    public static int[] COLOR_200 = {R.color.Red_200, R.color.Blue_Grey_200, R.color.Teal_200, R.color.Purple_200, R.color.Indigo_200};
    public static int[] COLOR_300 = {R.color.Red_300, R.color.Blue_Grey_300, R.color.Teal_300, R.color.Purple_300, R.color.Indigo_300};
    public static int[] COLOR_400 = {R.color.Red_400, R.color.Blue_Grey_400, R.color.Teal_400, R.color.Purple_400, R.color.Indigo_400};
    public static int[] COLOR_500 = {R.color.Red_500, R.color.Blue_Grey_500, R.color.Teal_500, R.color.Purple_500, R.color.Indigo_500};
    public static int[] COLOR_600 = {R.color.Red_600, R.color.Blue_Grey_600, R.color.Teal_600, R.color.Purple_600, R.color.Indigo_600};
    public static int[] COLOR_700 = {R.color.Red_700, R.color.Blue_Grey_700, R.color.Teal_700, R.color.Purple_700, R.color.Indigo_700};
    public static int[] COLOR_800 = {R.color.Red_800, R.color.Blue_Grey_800, R.color.Teal_800, R.color.Purple_800, R.color.Indigo_800};
    public static int[] COLOR_900 = {R.color.Red_900, R.color.Blue_Grey_900, R.color.Teal_900, R.color.Purple_900, R.color.Indigo_900};
    public static int[] THEME = {R.style.Mytheme_Red, R.style.Mytheme_Blue_Grey, R.style.Mytheme_Teal, R.style.Mytheme_Purple, R.style.Mytheme_Indigo};
    /**
     * Also five entries, but in a different hue order from the arrays above, so the same index
     * does not give the same hue.
     */
    public static int[] colorAccent = {R.color.Blue_600, R.color.Orange_600, R.color.Red_500, R.color.Green_600, R.color.Pink_600};
    public static int[] ROUND_CONNER_BACKGROUND = {R.drawable.round_conner_background_red, R.drawable.round_conner_background_bluegrey, R.drawable.round_conner_background_teal, R.drawable.round_conner_background_purple, R.drawable.round_conner_background_indigo};



    public static String speed = "0";
    public static boolean IS_FULL_VERSION = false;

    /**
     * Name of the single preference file that every getter and setter here opens.
     */
    public final static String APP_SETTINGS = "app_settings";
    public final static String INITED_SETTING = "inited_setting";
    /**
     * These key strings are what is stored on the device; renaming one leaves the old value
     * unread, and its getter falls back to its default.
     */
    private final static String INVERT_LANDSCAPE_ORIENTATION="invert_landscape_orientation";
    public final static String THEME_INDEX = "theme_index";
    private static final String RECORD_WHEN_MOVING="record_when_moving";
    private static final String RECORD_WHEN_MOTION_IS_DETECTED="Record_when_motion_is_detected";
    private static final String LOOP_TIME = "loop_time";
    private static final String MAX_CAPACITY = "max_capacity";
    private static final String AUTOUPLOAD_GOOGLEDRIVE= "uploadgoogledrive";
    private static final String TURN_OFF_MONITOR_WHILE_DRIVING= "turn_off_monitor_while_driving";
    private static final String RECORD_WITH_AUDIO = "record_with_audio";
    private static final String MEASUREMENT_MPH = "measurement_mph";
    private static final String RECORD_ON_IMPACT="record_on_impact";
    private static final String LOCK_VIDEO_ON_IMPACT="lock_video_on_impact";
    private static final String ACCOUNT_DEFAULT_GOOGLEDRIVE = "accountnameggd";
    private static final String QUALITY="quality_time";
    private static final String SAVE_SD_CARD="save_sd_card";
    private static final String CAMERA_ID="camera_id";
    private static final String AUTORECORD="autorecord";
    private static final String RECORD_WITH_SPEED="record_with_speed";
    private static final String CELLULAR_DATA_UPLOAD = "cellular_data_upload";
    private static final String SHOW_CLOCK_ON_MAIN_SCREEN = "show_clock_on_main_screen";
    private static final String SCREEN_MODE="Scren_mode";
    private static final String HIDE_NAG_BAR = "hide_nag_bar";
    public static int CURRENT_BRIGHTNESS = 50;
    public static int DEFAULT_BRIGHTNESS = 100;
    private static final String USE_FREE_STORAGE = "use_free_storage";

    public static int QUALITY_LOW;
    public static int QUALITY_MEDIUM;
    public static int QUALITY_HIGH;
    /**
     * getScreenMode returns landscape_mode when nothing is stored. set_video_size treats any other
     * stored value, not only potrait_mode, as portrait.
     */
    public final static int landscape_mode = 1;
    public final static int potrait_mode = 2;
    /**
     * Must be assigned before lock_reach_max_capacity is called, since that method dereferences
     * it.
     */
    public static VideosDatabase mVideosDatabase;
    public static File current_file;
    public static boolean HAS_GOOGLE_DRIVE = true;

    /**
     * The starting 1280x720 equals the landscape quality 1 result; set_video_size overwrites all
     * four values.
     */
    public static int cameraWidth = 1280;
    public static int cameraHeight= 720;
    public static int videoWidth = 1280;
    public static int videoHeight = 720;

    public static boolean recording = false;
    public static int current_page = 0;

    public static int APP_PAGE_TALBEVAN = 1;
    public static int APP_PAGE_BERNIDA = 2;
    public static int APP_PAGE = APP_PAGE_TALBEVAN;

    public static final long RECORD_ABLE_THRESHOLDS = 10;



    public static final long RECORD_ABLE_THRESHOLDS_USE_FREE_STORAGE = 200;

    /**
     * Sets camera and video sizes to the same pair, chosen by quality: 0 gives 854x480, 1 gives
     * 1280x720, 2 gives 1920x1080. Any other quality leaves the previous sizes in place.
     * setScreenMode and setQualityImage do not call this, so it must run again after either
     * changes.
     */
    public static void set_video_size(){

        if (Utils.getScreenMode()==landscape_mode){
            // An unset quality reads as 0, but init_setting stores 2, so after first-run setup
            // landscape gives 1920x1080.
            int quality = Utils.getQualityImage();
            if (quality == 0){
                cameraWidth = 854;
                cameraHeight = 480 ;

                videoWidth = 854;
                videoHeight = 480;
            }else if (quality == 1){
                cameraWidth = 1280;
                cameraHeight = 720 ;

                videoWidth = 1280;
                videoHeight = 720;
            }else if (quality == 2){
                cameraWidth = 1920;
                cameraHeight = 1080 ;

                videoWidth = 1920;
                videoHeight = 1080;
            }

        }else{

            // Portrait uses the same pairs with width and height swapped; quality 2 gives
            // cameraWidth 1080 and cameraHeight 1920.
            int quality = Utils.getQualityImage();
            if (quality == 0){
                cameraHeight = 854;
                cameraWidth = 480 ;

                videoHeight = 854;
                videoWidth = 480;
            }else if (quality == 1){
                cameraHeight = 1280;
                cameraWidth = 720 ;

                videoHeight = 1280;
                videoWidth = 720;
            }else if (quality == 2){
                cameraHeight = 1920;
                cameraWidth = 1080 ;

                videoHeight = 1920;
                videoWidth = 1080;
            }

        }

    }


    /**
     * Writes first-run defaults for a subset of keys and marks INITED_SETTING true. Keys left out,
     * such as SCREEN_MODE, SAVE_SD_CARD or CAMERA_ID, keep their getter defaults. Each call
     * overwrites these keys, so running it after the user has changed them resets them. commit is
     * synchronous, and its boolean result is ignored.
     */
    public static void init_setting(){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();

        editor.putBoolean(INITED_SETTING, true);
        editor.putBoolean(RECORD_WHEN_MOVING, false);
        editor.putBoolean(RECORD_WHEN_MOTION_IS_DETECTED, false);
        editor.putInt(THEME_INDEX, 0);
        editor.putInt(LOOP_TIME, 3);
        // The stored 2 differs from getQualityImage's fallback of 0, so quality depends on whether
        // this has run.
        editor.putInt(QUALITY, 2);
        // Capacity is in gigabytes: lock_reach_max_capacity turns 2 into 2147483648 bytes. Without
        // this the getter's fallback is 0.5.
        editor.putFloat(MAX_CAPACITY, 2);
        editor.putBoolean(AUTOUPLOAD_GOOGLEDRIVE,false);
        // Once this has run, getAccountNameGGD returns this stored string; it returns null only
        // when the key was never written.
        editor.putString(ACCOUNT_DEFAULT_GOOGLEDRIVE,"");

        // Audio and mph default to true here, but their getters fall back to false when the
        // defaults were never written.
        editor.putBoolean(RECORD_WITH_AUDIO,true);
        editor.putBoolean(MEASUREMENT_MPH,true);
        editor.putBoolean(RECORD_ON_IMPACT,false);
        editor.putBoolean(LOCK_VIDEO_ON_IMPACT,false);
        editor.putBoolean(SHOW_CLOCK_ON_MAIN_SCREEN,false);
        editor.commit();
    }

    /**
     * Both overloads log at error level under the fixed tag "DVR", whatever tag is passed, and
     * only while DEBUG is true.
     */
    public static void LOG(String tag, String message){
        if (DEBUG){
            Log.e("DVR",message);
        }
    }
    public static void LOG(String message){
        if (DEBUG){
            Log.e("DVR",message);
        }
    }


    /**
     * False until init_setting has committed, so a caller can test it to write the defaults
     * exactly once.
     */
    public static boolean is_setting_inited(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(INITED_SETTING, false);
    }

    private final static String START_RECORD_WHEN_APP_START = "start_record_when_app_start";
    /**
     * Not written by init_setting, so it is false until set explicitly.
     */
    public static boolean get_start_record_when_app_start(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(START_RECORD_WHEN_APP_START, false);

    }
    public static void set_start_record_when_app_start(boolean start_record_when_app_start){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();

        editor.putBoolean(START_RECORD_WHEN_APP_START, start_record_when_app_start);
        editor.commit();
    }



    /**
     * Stored with a synchronous commit, like every setter here, so a getter called right after
     * sees the new value.
     */
    public static void setHideNagBar(boolean isHideNagBar){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(HIDE_NAG_BAR, isHideNagBar);
        editor.commit();

    }

    public static boolean getHideNagBar(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(HIDE_NAG_BAR, false);

    }

    public static void setShowClockOnMainScreen(boolean isShowClockOnMainScreen){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHOW_CLOCK_ON_MAIN_SCREEN, isShowClockOnMainScreen);
        editor.commit();

    }

    public static boolean getShowClockOnMainScreen(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_CLOCK_ON_MAIN_SCREEN, false);

    }

    public static boolean getLockVideoOnImpact()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(LOCK_VIDEO_ON_IMPACT,false);
    }

    /**
     * Logs the new value before storing it.
     */
    public static void setLockVideoOnImpact(boolean lock_video_on_impact)
    {
        LOG("setLockVideoOnImpact " + lock_video_on_impact);
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LOCK_VIDEO_ON_IMPACT, lock_video_on_impact);
        editor.commit();
    }



    /**
     * Not covered by init_setting; getCellularDataUpload falls back to false.
     */
    public static void setCellularDataUpload(boolean isUploadBaseCellularData){
        LOG("set Cellular data upload " + isUploadBaseCellularData);
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CELLULAR_DATA_UPLOAD, isUploadBaseCellularData);
        editor.commit();
    }

    public static boolean getCellularDataUpload(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(CELLULAR_DATA_UPLOAD, false);
    }

    public static void setRecordWithSpeed(boolean enableRecordSpeed){
        LOG("set Cellular data upload " + enableRecordSpeed);
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RECORD_WITH_SPEED, enableRecordSpeed);
        editor.commit();
    }

    /**
     * Unlike most boolean settings here, this falls back to true when never written.
     */
    public static boolean getRecordWithSpeed(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(RECORD_WITH_SPEED, true);
    }

    public static boolean getAutoRecord()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(AUTORECORD,false);
    }

    public static void setAutoRecord(boolean autoRecord)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(AUTORECORD, autoRecord);
        editor.commit();
    }
    public static boolean getRecordOnImpact()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(RECORD_ON_IMPACT,false);
    }

    public static void setRecordOnImpact(boolean recordOnImpact)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RECORD_ON_IMPACT, recordOnImpact);
        editor.commit();
    }

    public static boolean getRecordWhenMotionIsDetected()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(RECORD_WHEN_MOTION_IS_DETECTED,false);
    }
    public static void setRecordWhenMotionIsDetected(boolean recordWhenMotion)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RECORD_WHEN_MOTION_IS_DETECTED, recordWhenMotion);
        editor.commit();
    }

    /**
     * Returns true after init_setting has run; false only if the key was never written or was set
     * false.
     */
    public static boolean getMeasurementMph(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(MEASUREMENT_MPH,false);
    }

    public static void setMeasurementMph(boolean isMph){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(MEASUREMENT_MPH, isMph);
        editor.commit();
    }

    public static boolean getRecordWithAudio(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(RECORD_WITH_AUDIO,false);
    }

    public static void setRecordWithAudio(boolean isRecordWithAudio){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RECORD_WITH_AUDIO, isRecordWithAudio);
        editor.commit();
    }


    /**
     * Falls back to landscape_mode, so a fresh install counts as landscape.
     */
    public static int getScreenMode(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getInt(SCREEN_MODE,landscape_mode);
    }
    /**
     * Stores any int without checking it; only the value equal to landscape_mode counts as
     * landscape elsewhere.
     */
    public static void setScreenMode(int mode){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(SCREEN_MODE, mode);
        editor.commit();
    }


    public static boolean getSaveSdCard(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(SAVE_SD_CARD,false);
    }

    public static void setSaveSdCard(boolean saveSDcard){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SAVE_SD_CARD, saveSDcard);
        editor.commit();
    }

    public static boolean getRecordWhenMoving(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(RECORD_WHEN_MOVING,false);
    }

    /**
     * Falls back to 3, the same value init_setting writes.
     */
    public static int getLoopTime()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getInt(LOOP_TIME,3);
    }

    public static int getQualityImage()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getInt(QUALITY,0);
    }
    /**
     * Unit is gigabytes, as lock_reach_max_capacity shows; falls back to 0.5 when never written.
     */
    public static float getMaxCapacity(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getFloat(MAX_CAPACITY,0.5f);
    }
    public static void setRecordWhenMoving(boolean enabled){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RECORD_WHEN_MOVING, enabled);
        editor.commit();
    }

    public static void setLoopTime(int time)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(LOOP_TIME, time);
        editor.commit();
    }

    /**
     * Only 0, 1 and 2 change sizes in set_video_size; other values are stored but leave the sizes
     * as they were.
     */
    public static void setQualityImage(int q)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(QUALITY, q);
        editor.commit();
    }
    public static void setMaxCapacity(float max){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putFloat(MAX_CAPACITY, max);
        editor.commit();
    }


    /**
     * Not written by init_setting, so it reads false until set.
     */
    public static void set_use_free_storage(boolean use_free_storage){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(USE_FREE_STORAGE, use_free_storage);
        editor.commit();
    }

    public static boolean get_use_free_storage(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(USE_FREE_STORAGE, false);
    }

    public static void setThemeIndex(int index) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(THEME_INDEX, index);
        editor.commit();
    }

    /**
     * The index picks entries from THEME, the COLOR arrays and ROUND_CONNER_BACKGROUND, so values
     * from 0 to 4 stay within those arrays.
     */
    public static int getThemeIndex() {
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getInt(THEME_INDEX, 0);
    }

    public static void setCameraID(int cameraID){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(CAMERA_ID, cameraID);
        editor.commit();
    }
    /**
     * Returns -1 when no camera id has been stored.
     */
    public static int getCameraID(){
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getInt(CAMERA_ID, -1);
    }

    /**
     * Read by setCameraDisplayOrientation, where true swaps the 90 and 270 degree values for the
     * two landscape rotations.
     */
    public static void set_invert_landscape_orientation(boolean is_landscape_pos_invert) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(INVERT_LANDSCAPE_ORIENTATION, is_landscape_pos_invert);
        editor.commit();

    }

    public static boolean get_invert_landscape_orientation() {
        SharedPreferences prefs = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(INVERT_LANDSCAPE_ORIENTATION, false);
    }

    public static boolean getAutoUploadGoogleDrive(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(AUTOUPLOAD_GOOGLEDRIVE,false);
    }
    public static void setAutoUploadGoogleDrive(boolean enable){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(AUTOUPLOAD_GOOGLEDRIVE, enable);
        editor.commit();
    }

    public static boolean getTurnOffMonitoWhileDriving(){
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(TURN_OFF_MONITOR_WHILE_DRIVING,false);
    }

    public static void setTurnOffMonitoWhileDriving(boolean enable){
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(TURN_OFF_MONITOR_WHILE_DRIVING, enable);
        editor.commit();
    }


    public static void setAccountGGDrive(String accountNameGGD)
    {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(ACCOUNT_DEFAULT_GOOGLEDRIVE, accountNameGGD);
        editor.commit();
    }
    /**
     * Returns null only when the key has never been written.
     */
    public static  String getAccountNameGGD()
    {
        return appContext.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
                .getString(ACCOUNT_DEFAULT_GOOGLEDRIVE,null);
    }

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds. For 3725, hour is 1,
     * minute is (3725-3600)/60 = 2 and second is 5, giving "01:02:05". Hours are not capped, so
     * 360000 gives "100:00:00".
     */
    public static String parseToTimer(int duration) {//input is second
        long hour = duration / 3600;//1h = 60*60s
        long minute = (duration - (hour * 3600)) / 60;// 1m = 60s
        long second = duration - ((hour * 3600) + (minute * 60));
        String sdHour = "";
        String sdMinute = "";
        String sdSecond = "";
        if (hour >= 10)
            sdHour = hour + "";
        else
            sdHour = "0" + hour;

        if (minute >= 10)
            sdMinute = minute + "";
        else
            sdMinute = "0" + minute;

        if (second >= 10)
            sdSecond = second + "";
        else
            sdSecond = "0" + second;

        return sdHour + ":" + sdMinute + ":" + sdSecond;
    }

    /**
     * Minutes are not capped at 59: 3725 gives minute 62 and second 5, returning "62:05".
     */
    public static String parseToTimer_Minute(int duration) {//input is second
        long minute = duration / 60;// 1m = 60s
        long second = duration - (minute * 60);
        String sdMinute = "";
        String sdSecond = "";

        if (minute >= 10)
            sdMinute = minute + "";
        else
            sdMinute = "0" + minute;

        if (second >= 10)
            sdSecond = second + "";
        else
            sdSecond = "0" + second;

        return sdMinute + ":" + sdSecond;
    }

    /**
     * Divides by 1048576 (2^20) and formats to two decimals, so 5242880 becomes "5.00 MB".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String byte_to_megabyte(long bytes) {
        return String.format("%.02f", bytes / 1048576.0f) + " MB";
    }

    /**
     * Multiplies by 1024 three times in float, then truncates to long: 2 becomes 2147483648 and
     * 0.5 becomes 536870912. The input is logged first.
     */
    public static long GigaByte_to_Byte(float mSize) {

        LOG("mSize " + mSize);
        return (long) (mSize * 1024 * 1024 * 1024);

    }

    /**
     * Reports whether the device declares a camera flash through PackageManager.
     */
    public static boolean check_flash_available() {
        PackageManager pm = appContext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * True once the total size of locked videos reaches the capacity limit. With the init_setting
     * value of 2 GB, that limit is 2147483648 bytes.
     */
    public static boolean lock_reach_max_capacity() {
        long total_size_lock = mVideosDatabase.get_total_size_lock();
        return total_size_lock >= Utils.GigaByte_to_Byte(Utils.getMaxCapacity());
    }

    /**
     * Same 2^20 divisor as byte_to_megabyte, but returns the raw float without rounding or a unit.
     */
    public static float Byte_to_Megabyte(long bytes) {
        return bytes/1048576.0f;
    }

    /**
     * The int cast drops the fraction before the result widens back to float: 1.5 gives 1536.0,
     * and 0.0009 gives 0.0.
     */
    public static float GigaByte_to_Megabyte(float size) {
        return (int) (size*1024);
    }

    /**
     * Float division keeps the fraction, so 512 gives 0.5.
     */
    public static float Megabyte_to_Gigabyte(long size){
        return size/1024.0f;
    }

    /**
     * Works out how far to rotate the preview for the current display rotation and applies it to
     * the camera. Display rotation becomes degrees, with 90 and 270 swapped when the
     * invert-landscape setting is on. Those degrees are combined with the sensor orientation from
     * CameraInfo.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        // Returns without doing anything when there is no camera.
        if (camera == null) return;
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        LOG("rotation " + rotation);
        int displayOrientation = 0;
        // Stays 0 if the rotation matches none of the four cases, so the result is then just the
        // sensor-based value.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                // With inversion on, ROTATION_90 is treated as 270 degrees and ROTATION_270 as 90.
                degrees = get_invert_landscape_orientation() ? 270 : 90;
                break;
            }
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270: {
                degrees = get_invert_landscape_orientation() ? 90 : 270;
                break;
            }
        }
        // Camera direction
        if (info.facing ==  android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate the mirror
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else { // Back-facing
            // Adding 360 keeps the value non-negative before the modulo: orientation 90 with
            // degrees 270 gives (90-270+360)%360 = 180. A front camera with orientation 270 at
            // ROTATION_90 gives (360-(270+90)%360)%360 = 0.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
        LOG("result " + displayOrientation);
    }


    /**
     * Returns false when the system has no Wi-Fi network info, and otherwise whether that network
     * is connected.
     */
    public static boolean isConnectWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeWifiInfo != null && activeWifiInfo.isConnected();
    }

    /**
     * Same check as isConnectWifi, but for the mobile network type.
     */
    public static boolean isConnectMobileNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return activeMobileInfo != null && activeMobileInfo.isConnected();
    }

    /**
     * Reads the ring volume before anything changes, then mutes five streams and sets the ring
     * volume to 0 with no flags. The volume it returns is the value to pass to enable_beep later.
     */
    public static Integer mute_beep(){
        final AudioManager audioM = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        Integer volume = audioM.getStreamVolume(AudioManager.STREAM_RING);

        audioM.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        audioM.setStreamMute(AudioManager.STREAM_ALARM, true);
        audioM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        audioM.setStreamMute(AudioManager.STREAM_RING, true);
        audioM.setStreamMute(AudioManager.STREAM_SYSTEM, true);

        audioM.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        return   volume;
    }

    /**
     * Returns at once; a new thread waits 500 ms, then unmutes the same five streams and restores
     * the ring volume. If the sleep is interrupted, the stack trace is printed and the restore
     * goes ahead anyway.
     */
    public static void enable_beep(final Integer oldStreamVolume){


        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final AudioManager audioM = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);


                audioM.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                audioM.setStreamMute(AudioManager.STREAM_ALARM, false);
                audioM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioM.setStreamMute(AudioManager.STREAM_RING, false);
                audioM.setStreamMute(AudioManager.STREAM_SYSTEM, false);

                if (audioM != null) {
                    // The ring volume is restored only when a saved value was passed; a null
                    // argument just unmutes the streams.
                    if (oldStreamVolume != null) {
                        audioM.setStreamVolume(AudioManager.STREAM_RING, oldStreamVolume, 0);
                    }
                }

            }
        });
        t.start();

    }
    /**
     * Parses the timestamp with a pattern that expects a numeric zone offset after the seconds,
     * then describes how long ago it was in its largest whole unit. If the text does not parse,
     * parse returns null and getTime throws NullPointerException.
     */
    public static String MakePrettyDate(String timestamp) {

        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        Date dateObject = simpleDateFormat.parse(timestamp, new ParsePosition(0));
        long time = dateObject.getTime();

        long now = (new Date()).getTime();
        String words = null;
        // Each division floors, so a difference of 90061 seconds gives 1 day, and 7200 seconds
        // gives 0 days but 2 hours.
        long seconds = (now - time) / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            // The variable seconds is reused to hold the chosen unit's count, so the plural check
            // below applies to that unit.
            seconds = days;
            words = days + " day";
        } else if (hours > 0) {

            seconds = hours;
            words = hours + " hour";
        } else if (minutes > 0) {

            seconds = minutes;
            words = minutes + " minute";

        } else {
            words = seconds + " second";
        }

        // Only counts above 1 get an "s": 7200 seconds gives "2 hours ago", while a zero
        // difference gives "0 second ago".
        if (seconds > 1)
            words = words + "s";

        words = words + " ago";
        return words;
    }

}
