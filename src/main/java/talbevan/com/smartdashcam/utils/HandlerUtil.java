/*
 * Defines the integer codes used as Message.what, static Handler slots for three screens, and
 * helpers that post a Message to a given Handler. The helpers attach a Bundle that is empty, holds
 * a string under "string", or holds a boolean under "boolean". Each helper does nothing when the
 * handler is null.
 */
package talbevan.com.smartdashcam.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HandlerUtil {

    /**
     * The values are distinct across the whole class (1–20, 131–133, 141–143), so one handler can
     * switch on all of them without clashes.
     */
    public static final int ORIENTATION_CHANGE = 4;     //change screen orientation
    public static final int CONNECT_GOOGLE_DRIVE = 5;
    public static final int CHANGE_ACCOUNT_GOOGLE_DRIVE = 6;
    public static final int CONNECT_GOOGLE_DRIVE_SUCCESSFUL = 7;
    public static final int CANCEL_CONNECT_GOOGLE_DRIVE = 8;
    public static final int CHANGE_THEME = 9;  //CHANGE THEME IN APP
    public static final int DELAY_TURN_OFF_MONITOR = 10; //DELAY TURN OFF MONITOR
    public static final int CHANGE_BRIGHTNESS = 11;
    public static final int HIDE_BANNER = 12;
    public static final int BUY_FULL_VERSION = 13;
    public static final int HIDE_BUY_FULL_VERSION_BUTTON = 14;
    public static final int ALOW_GOOGLE_DRIVE = 15;
    public static final int OPEN_SETTING_PAGE = 16;
    public static final int OPEN_VIDEOS_PAGE = 17;
    public static final int OPEN_RECORD_PAGE = 18;
    public static final int SHOW_ON_OFF_TEXT_CLOCK = 19;
    public static final int HIDE_NAG_BAR = 20;
    public static final int SUB_1_M = 131;
    public static final int SUB_3_M = 132;
    public static final int SUB_1_Y = 133;

    /**
     * Stop-recording reasons take 1–3, just below the UI codes that start at 4.
     */
    public static final int STOP_RECDORD_BY_CANT_DELETE_OLDEST_VIDEOS = 1;
    public static final int STOP_RECDORD_BY_LOCK_REACH_MAX_CAPACITY = 2;   //ALL VIDEOS ARE LOCKED, CAN'T REMOVE THE OLDEST VIDEO
    public static final int STOP_RECDORD_BY_LOW_STORAGE = 3;               //TOO LOW PHONE'S STORAGE

    public static final int SHOW_SUB1M = 141;
    public static final int SHOW_SUB3M = 142;
    public static final int SHOW_SUB1Y = 143;

    //set of activity handlers
    public static Handler handler_main_activity;
    public static Handler handler_page_setting;
    public static Handler handler_page_record;

    public static void sendStringMessage(Handler handler, String content, int what) {
        if (handler != null) {
            // obtainMessage takes a Message from the pool with its target already set to this
            // handler, so sendMessage delivers it to that handler's thread.
            Message message = handler.obtainMessage();
            message.what = what;
            Bundle bundle = new Bundle();
            // When content is null the bundle stays empty, and the receiver's getString("string")
            // returns null.
            if (null != content) {
                bundle.putString("string", content);
            }
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    public static void sendMessage(Handler handler, int what){
        if(handler != null){
            Message message = handler.obtainMessage();
            message.what = what;
            // An empty bundle is attached, so the receiver acts only on what.
            Bundle b = new Bundle();
            message.setData(b);
            handler.sendMessage(message);
        }
    }

    public static void sendBooleanMessage(Handler handler, boolean boolean_content, int what){
        if(handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            Bundle b = new Bundle();
            b.putBoolean("boolean", boolean_content);
            message.setData(b);
            handler.sendMessage(message);
        }
    }
}
