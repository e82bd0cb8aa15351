/*
 * Stores and reads the app's purchase and subscription flags as booleans in the "app_settings"
 * SharedPreferences file, using one key for the full version and one for each of three
 * subscription terms. Each setter opens the same file and writes true or false with apply(), and
 * each getter reads the flag back. A getter returns false for a key that has never been written.
 * get_sub_status combines the three subscription flags into one answer. The SKU strings and
 * request code are constants for callers, and nothing in this class uses them.
 */
package talbevan.com.smartdashcam.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import talbevan.com.smartdashcam.utils.Utils;

/**
 * Purchase utils
 */
public class PurchaseUtils {

    /**
     * Preference keys for the stored flags, each written by one set/unset pair and read by at
     * least one getter.
     */
    private static final String TAG_IS_PURCHASE = "IS_PURCHASE";
    private static final String TAG_IS_SUB1M = "IS_SUB1M";
    private static final String TAG_IS_SUB3M = "IS_SUB3M";
    private static final String TAG_IS_SUB1Y = "IS_SUB1Y";

    /**
     * Product identifiers. Nothing in this class maps a SKU to its flag key, so the caller picks
     * the setter that matches a SKU.
     */
    public static final String SKU_FULL = "fullversion";
    public static final String SKU_SUB1M = "sub1";
    public static final String SKU_SUB3M = "sub3m";
    public static final String SKU_SUB1Y = "sub1y";

    /**
     * Shared request-code constant, not read inside this class.
     */
    public static final int RC_REQUEST = 10001;

    /**
     * Picks the billing public key by build: any Utils.APP_PAGE other than APP_PAGE_TALBEVAN gets
     * the second key.
     */
    public static String get_key(){
        if(Utils.APP_PAGE== Utils.APP_PAGE_TALBEVAN)
            return "YOUR_TALBEVAN_BILLING_PUBLIC_KEY";
        return "YOUR_GOODASHCAM_BILLING_PUBLIC_KEY";
    }

    public static void set_is_purchase(Context context){
        // Mode 0 is Context.MODE_PRIVATE. Every method here opens the same file name, so all flags
        // live in one store.
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_PURCHASE,true);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after this sees true.
        editor.apply();
    }

    public static void set_is_unpurchase(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        // This writes false instead of removing the key. Getters treat a missing key and false the
        // same, so either way reads as not purchased.
        editor.putBoolean(TAG_IS_PURCHASE,false);
        editor.apply();
    }

    public static void set_is_sub1m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB1M,true);
        editor.apply();
    }

    public static void set_is_unsub1m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB1M,false);
        editor.apply();
    }

    public static void set_is_sub3m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB3M,true);
        editor.apply();
    }

    public static void set_is_unsub3m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB3M,false);
        editor.apply();
    }

    public static void set_is_sub1y(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB1Y,true);
        editor.apply();
    }

    public static void set_is_unsub1y(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TAG_IS_SUB1Y,false);
        editor.apply();
    }

    /**
     * Returns false until set_is_purchase has run at least once.
     */
    public static boolean get_purchase_status(Context context){
        boolean is_the_purchase_go_dash_cam_app;
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        is_the_purchase_go_dash_cam_app = settings.getBoolean(TAG_IS_PURCHASE,false);
        return is_the_purchase_go_dash_cam_app;
    }

    public static boolean get_sub_status(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        // Returns true if any one subscription flag is set. For example, sub1m false, sub3m true
        // and sub1y false gives true. The full-version flag is not checked here.
        if(settings.getBoolean(TAG_IS_SUB1M,false) || settings.getBoolean(TAG_IS_SUB3M,false) || settings.getBoolean(TAG_IS_SUB1Y,false))
            return true;
        return false;
    }

    public static boolean get_is_sub1m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        return settings.getBoolean(TAG_IS_SUB1M,false);
    }

    public static boolean get_is_sub3m(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        return settings.getBoolean(TAG_IS_SUB3M,false);
    }

    public static boolean get_is_sub1y(Context context){
        SharedPreferences settings = context.getSharedPreferences("app_settings",0);
        return settings.getBoolean(TAG_IS_SUB1Y,false);
    }

    /**
     * Both log helpers pass their arguments unchanged to Utils.LOG, so error and info messages
     * come out the same way.
     */
    public static void print_log(String tag, String info) {
        Utils.LOG(tag,info);
    }

    public static void print_error_log(String tag, String info) {
        Utils.LOG(tag,info);
    }
}
