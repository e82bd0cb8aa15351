/*
 * Tests Utils helpers under Robolectric: settings defaults and first-run values, video size, the
 * locked-storage limit, time and size formatting, relative dates, camera display orientation,
 * network and flash checks, and beep muting. Shadows control the display, camera, connectivity,
 * package manager and audio services. setUp sets Utils.appContext first, because Utils reaches
 * preferences and services through it.
 */
package talbevan.com.smartdashcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.database.VideosDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        Utils.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initSettingWritesFirstRunValuesOverTheGettersDefaults() {
        // Before init_setting, the getters fall back to their own defaults, such as 0.5 for
        // capacity and null for the account.
        assertFalse(Utils.is_setting_inited());
        assertEquals(0, Utils.getQualityImage());
        assertEquals(0.5f, Utils.getMaxCapacity(), 0);
        assertFalse(Utils.getRecordWithAudio());
        assertFalse(Utils.getMeasurementMph());
        assertNull(Utils.getAccountNameGGD());
        assertEquals(1, Utils.getScreenMode());
        assertTrue(Utils.getRecordWithSpeed());
        // These are set before init so the test can see init_setting overwrite them with 0 and
        // false.
        Utils.setThemeIndex(3);
        Utils.setAutoUploadGoogleDrive(true);

        Utils.init_setting();
        assertTrue(Utils.is_setting_inited());
        assertEquals(2, Utils.getQualityImage());
        assertEquals(2f, Utils.getMaxCapacity(), 0);
        assertEquals(3, Utils.getLoopTime());
        assertEquals(0, Utils.getThemeIndex());
        assertTrue(Utils.getRecordWithAudio());
        assertTrue(Utils.getMeasurementMph());
        assertFalse(Utils.getAutoUploadGoogleDrive());
        // The first-run account is an empty string, unlike the null default.
        assertEquals("", Utils.getAccountNameGGD());
        assertFalse(Utils.getRecordOnImpact());
        assertFalse(Utils.getShowClockOnMainScreen());
    }

    @Test
    public void videoSizeFollowsQualityAndScreenMode() {
        int[][] landscape = {{854, 480}, {1280, 720}, {1920, 1080}};
        for (int mode : new int[]{Utils.landscape_mode, Utils.potrait_mode}) {
            Utils.setScreenMode(mode);
            for (int quality = 0; quality < 3; quality++) {
                Utils.setQualityImage(quality);
                Utils.set_video_size();
                // Portrait swaps each landscape pair (quality 1 gives 720 by 1280), and camera and
                // video sizes match in every case.
                int[] expected = mode == Utils.landscape_mode ? landscape[quality] : new int[]{landscape[quality][1], landscape[quality][0]};
                assertEquals(expected[0], Utils.cameraWidth);
                assertEquals(expected[1], Utils.cameraHeight);
                assertEquals(expected[0], Utils.videoWidth);
                assertEquals(expected[1], Utils.videoHeight);
            }
        }
        // The loop leaves portrait mode set, so the out-of-range quality 7 yields 1920 by 1080
        // turned to 1080 by 1920.
        Utils.setQualityImage(7);
        Utils.set_video_size();
        assertEquals(1080, Utils.videoWidth);
        assertEquals(1920, Utils.videoHeight);
    }

    @Test
    public void lockReachesMaxCapacityAtTheLimit() {
        Utils.mVideosDatabase = new VideosDatabase(Utils.appContext);
        Utils.mVideosDatabase.open();
        // Capacity is in gigabytes of 2^30 bytes, as GigaByte_to_Byte(2) below shows, so this
        // limit is 2^30 / 2^20 = 1024 bytes.
        Utils.setMaxCapacity(1f / 1024 / 1024);
        assertFalse(Utils.lock_reach_max_capacity());
        Video video = new Video();
        video.id = "a1";
        video.name = "a1";
        // These paths are never created; only the row's size and lock matter here.
        video.path = "/a1.mp4";
        video.thumb = "/a1.jpg";
        video.size = 1023;
        video.lock = 1;
        Utils.mVideosDatabase.insert_video(video);
        assertFalse(Utils.lock_reach_max_capacity());
        video.size = 1024;
        Utils.mVideosDatabase.update_video(video);
        // Exactly 1024 locked bytes counts as reaching the limit, and unlocking the row drops it
        // from the locked total.
        assertTrue(Utils.lock_reach_max_capacity());
        video.lock = 0;
        Utils.mVideosDatabase.update_video(video);
        assertFalse(Utils.lock_reach_max_capacity());
    }

    @Test
    public void formatsTimesAndSizes() {
        // 3725 s is 1 h 2 min 5 s; 360000 s shows hours growing past two digits, and the minute
        // form folds the hour into 62 minutes.
        assertEquals("01:02:05", Utils.parseToTimer(3725));
        assertEquals("100:00:00", Utils.parseToTimer(360000));
        assertEquals("00:00:09", Utils.parseToTimer(9));
        assertEquals("62:05", Utils.parseToTimer_Minute(3725));
        // 1572864 is 1.5 × 1048576 bytes; 0.3 GB is 307.2 MB, which comes back as a whole 307.
        assertEquals("1.50 MB", Utils.byte_to_megabyte(1572864));
        assertEquals(2147483648L, Utils.GigaByte_to_Byte(2));
        assertEquals(1.5f, Utils.Byte_to_Megabyte(1572864), 0);
        assertEquals(307f, Utils.GigaByte_to_Megabyte(0.3f), 0);
        assertEquals(1.5f, Utils.Megabyte_to_Gigabyte(1536), 0);
    }

    @Test
    public void prettyDateKeepsTheLargestUnitWithItsPlural() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        long now = System.currentTimeMillis();
        // Only the largest unit is kept and it is truncated: 3 days and 60 s give "3 days", 90 min
        // gives "1 hour", 150 s gives "2 minutes", and a count of 1 takes the singular.
        long[] agoSeconds = {3 * 86400 + 60, 90 * 60, 61, 150, 5, 1};
        String[] words = {"3 days ago", "1 hour ago", "1 minute ago", "2 minutes ago", "5 seconds ago", "1 second ago"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], Utils.MakePrettyDate(format.format(new Date(now - agoSeconds[i] * 1000))));
        }
        long ago = now - 90 * 60 * 1000;
        // The offset, 12 minus the UTC hour of ago, puts that instant at 12 o'clock local time in
        // the formatted string, so a noon timestamp must still read as 1 hour ago.
        format.setTimeZone(new SimpleTimeZone((int) (12 - ago / 3600000 % 24) * 3600000, "noon"));
        assertEquals("1 hour ago", Utils.MakePrettyDate(format.format(new Date(ago))));
    }

    @Test
    public void cameraOrientationFollowsDisplayFacingAndInvertSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open(0);
        // rotation, invert, back, front
        int[][] cases = {{Surface.ROTATION_0, 0, 90, 90}, {Surface.ROTATION_90, 0, 0, 0}, {Surface.ROTATION_270, 0, 180, 180},
                {Surface.ROTATION_90, 1, 180, 180}, {Surface.ROTATION_270, 1, 0, 0}, {Surface.ROTATION_180, 1, 270, 270}};
        // With the back camera at 90 and the front at 270, both facings give the same result in
        // every case. Inverting adds 180 at rotations 90 and 270 (0 becomes 180, and 180 becomes
        // 0) and gives 270 at rotation 180.
        for (int[] c : cases) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(c[0]);
            // Lets the rotation change reach the display before the orientation is computed.
            shadowOf(Looper.getMainLooper()).idle();
            Utils.set_invert_landscape_orientation(c[1] == 1);
            // The shadow camera writes each display orientation back into its info: set them anew.
            ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
            ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
            Utils.setCameraDisplayOrientation(activity, 0, camera);
            assertEquals(c[2], shadowOf(camera).getDisplayOrientation());
            Utils.setCameraDisplayOrientation(activity, 1, camera);
            assertEquals(c[3], shadowOf(camera).getDisplayOrientation());
        }
        // A null camera must be accepted without throwing.
        Utils.setCameraDisplayOrientation(activity, 0, null);
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Test
    public void networkAndFlashChecks() {
        ConnectivityManager cm = (ConnectivityManager) Utils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(Utils.isConnectWifi());
        assertFalse(Utils.isConnectMobileNetWork());
        // Removing the Wi-Fi info entirely must read as not connected rather than fail.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(Utils.isConnectWifi());
        assertTrue(Utils.isConnectMobileNetWork());

        // The flash check follows the package manager's declared feature in both directions.
        shadowOf(Utils.appContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertFalse(Utils.check_flash_available());
        shadowOf(Utils.appContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(Utils.check_flash_available());
    }

    @Test
    public void muteBeepThenEnableBeepRestoresTheRing() throws Exception {
        AudioManager audio = (AudioManager) Utils.appContext.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // mute_beep returns the ring volume it replaced, sets the ring to 0 and mutes the music
        // stream.
        assertEquals(Integer.valueOf(5), Utils.mute_beep());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        Utils.enable_beep(5);
        // enable_beep may restore the volume later, so the test polls every 20 ms for up to 5 s
        // before asserting.
        long end = System.currentTimeMillis() + 5000;
        while (audio.getStreamVolume(AudioManager.STREAM_RING) != 5 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
