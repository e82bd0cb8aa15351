/*
 * Runs a DriveServer over a temporary folder and points MainActivity's Drive client at it through
 * the DRIVE_ROOT_URL system property, registering the account with the shadow AccountManager so
 * the credential keeps it. Each test resumes the created activity, waits for the upload flags to
 * clear, then checks the files the server wrote and the uploaded_google_drive column. The property
 * must be set before create(), since connect_google_drive reads it there, and it is cleared after
 * each test.
 */
package talbevan.com.smartdashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import driveserver.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Upload to Google Drive through MainActivity and UploadAsyncTask, against the Drive server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Each test gets an empty folder, so the server's file count covers only this test's uploads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveServer server;
    private ActivityController<MainActivity> controller;
    private Video v1, v2;

    @Before
    public void setUp() throws Exception {
        server = new DriveServer(folder.getRoot());
        // start(0) returns the port that goes into the root URL.
        System.setProperty(MainActivity.DRIVE_ROOT_URL, "http://127.0.0.1:" + server.start(0) + "/");
        Application app = RuntimeEnvironment.getApplication();
        // Without this account on the device the credential drops the name,
        // is_connected_google_drive stays false and no upload ever starts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
        // init_setting runs before the activity's onCreate, so it needs appContext set here.
        Utils.appContext = app;
        Utils.init_setting();
        Utils.setAccountGGDrive("driver@example.com");
        Utils.setAutoUploadGoogleDrive(true);
        network(true, false);
        // Only create() is called, so nothing uploads yet. The videos are added after it because
        // onCreate opens Utils.mVideosDatabase.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        v1 = Videos.add("20261217_100000", 0, 3000);
        v2 = Videos.add("20261217_110000", 0, 2000);
    }

    @After
    public void tearDown() {
        // The failure test stops the server itself and sets the field to null.
        if (server != null) server.stop();
        System.clearProperty(MainActivity.DRIVE_ROOT_URL);
    }

    /**
     * Both network types are set on every call, so an earlier state never lingers.
     */
    private static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Resumes the main screen and waits for the upload it starts, if any; tells whether one started. */
    private boolean resumeAndWait() throws InterruptedException {
        // onResume runs upload_next_video, so each call here tries one upload. Pausing first keeps
        // the lifecycle order valid when the activity is already resumed.
        if (controller.get().isResumed()) controller.pause();
        controller.start().resume();
        MainActivity activity = controller.get();
        // onResume sets the flag before the task runs, so reading it straight after resume tells
        // whether an upload started.
        boolean started = activity.is_uploadding;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds, idling the main looper between sleeps so callbacks posted to
        // the main thread can run.
        while (activity.is_uploadding && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle lets work posted just as the flag cleared, such as the error toast, run
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.is_uploadding);
        // Whether the upload succeeded or failed, both the flag and current_file_upload must be
        // cleared.
        assertNull(activity.current_file_upload);
        return started;
    }

    private static int uploaded(Video video) {
        for (Video row : Utils.mVideosDatabase.get_all_video("ASC")) {
            if (row.id.equals(video.id)) return row.uploaded_google_drive;
        }
        throw new AssertionError("no row " + video.id);
    }

    /** The metadata of the files the server holds, by title, checking each one's bytes against the video. */
    private void assertServerHolds(Video... videos) throws Exception {
        // The server keeps a .json metadata file and a .bin content file with the same base name
        // for each upload. The count check catches any extra upload.
        File[] stored = folder.getRoot().listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(videos.length, stored.length);
        for (Video video : videos) {
            String title = new File(video.path).getName();
            // The match is by the metadata's title, which must equal the video file's name.
            File match = Arrays.stream(stored).filter(f -> {
                try {
                    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonObject().get("title").getAsString().equals(title);
                } catch (Exception e) {
                    return false;
                }
            }).findFirst().orElseThrow(() -> new AssertionError("not on the server: " + title));
            JsonObject metadata = JsonParser.parseString(new String(Files.readAllBytes(match.toPath()), "UTF-8")).getAsJsonObject();
            assertEquals("video/mp4", metadata.get("mimeType").getAsString());
            assertArrayEquals(Files.readAllBytes(new File(video.path).toPath()),
                    Files.readAllBytes(new File(folder.getRoot(), match.getName().replace(".json", ".bin")).toPath()));
        }
    }

    @Test
    public void uploadsTheOldestVideoOnEachResume() throws Exception {
        // The first resume uploads only the oldest video, v1. The second uploads v2, and the third
        // finds nothing left.
        assertTrue(resumeAndWait());
        assertServerHolds(v1);
        assertEquals(1, uploaded(v1));
        assertEquals(0, uploaded(v2));
        assertTrue(resumeAndWait());
        assertServerHolds(v1, v2);
        assertEquals(1, uploaded(v2));
        assertFalse(resumeAndWait());
    }

    @Test
    public void usesMobileDataOnlyWhenCellularUploadIsOn() throws Exception {
        network(false, true);
        // Mobile data alone starts nothing until cellular upload is on. With no network at all, v2
        // is not sent.
        assertFalse(resumeAndWait());
        Utils.setCellularDataUpload(true);
        assertTrue(resumeAndWait());
        assertServerHolds(v1);
        network(false, false);
        assertFalse(resumeAndWait());
    }

    @Test
    public void aFailureReachesTheUserAndClearsTheFlags() throws Exception {
        server.stop();
        server = null;
        // The upload still starts and then fails. The user sees the error toast, v1 stays at 0,
        // and the next resume tries again.
        assertTrue(resumeAndWait());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The following error occurred:\n"));
        assertEquals(0, uploaded(v1));
        assertTrue(resumeAndWait());
    }
}
