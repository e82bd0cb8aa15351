/*
 * Drives PlayActivity, the video list, through the same button click that MainActivity uses, over
 * three videos added before each test; only the newest is locked. Each test checks the list order,
 * the summary text, lock marks, database rows and files after sorting, bulk lock, confirmed
 * delete, the per-row dialog's actions, a row whose file has vanished and the back button. Dialog
 * buttons are clicked through ShadowDialog, and the main looper is idled afterwards so posted work
 * runs before the checks.
 */
package talbevan.com.smartdashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Built once per test; open() clicks its button again each time it needs a fresh list screen.
     */
    private MainActivity main;
    private Video v1, v2, v3;
    private ActivityController<PlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sizes are 1048576, 524288 and 524288 bytes, 2097152 in all. Only v3 is locked, which
        // the delete-all, row dialog and lock-order checks rely on.
        v1 = Videos.add("20261217_100000", 0, 1048576);
        v2 = Videos.add("20261217_110000", 0, 524288);
        v3 = Videos.add("20261217_120000", 1, 524288);
    }

    /**
     * Each call builds a new PlayActivity from the intent the click started and replaces
     * controller, so lifecycle calls act on the newest list screen.
     */
    private PlayActivity open() {
        main.findViewById(R.id.btn_video).performClick();
        controller = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static List<String> names(PlayActivity play) {
        ListView list = play.findViewById(R.id.listview_video);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Video) list.getAdapter().getItem(i)).name);
        return names;
    }

    private static String summary(PlayActivity play) {
        return ((TextView) play.findViewById(R.id.txt_infor_page_play)).getText().toString();
    }

    /**
     * Casts to ColorDrawable, so the sort buttons' backgrounds must stay plain colours. A colour
     * of 0 is what an unchosen button shows.
     */
    private static int background(PlayActivity play, int id) {
        return ((ColorDrawable) play.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void listsNewestFirstWithTheSummary() {
        PlayActivity play = open();
        // The default order is newest first.
        assertEquals(List.of(v3.name, v2.name, v1.name), names(play));
        // The summary gets the count, 3, and the megabytes of 2097152 bytes; the literal check
        // below pins the English text.
        assertEquals(play.getString(R.string.total_file, 3, Utils.byte_to_megabyte(2097152)), summary(play));
        assertEquals("3 files, 2.00 MB", summary(play));

        Utils.mVideosDatabase.user_delete_video(v1);
        Utils.mVideosDatabase.user_delete_video(v2);
        // With a single video left, the singular string total_1_file is expected, here for 524288
        // bytes.
        assertEquals(play.getString(R.string.total_1_file, 1, Utils.byte_to_megabyte(524288)), summary(open()));
    }

    @Test
    public void sortsOldestAndNewestAndHighlightsTheChoice() {
        PlayActivity play = open();
        // The highlight colour is the current theme's entry in COLOR_500.
        int theme = play.getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]);
        assertEquals(theme, background(play, R.id.btn_newest));
        play.findViewById(R.id.btn_oldest).performClick();
        assertEquals(List.of(v1.name, v2.name, v3.name), names(play));
        assertEquals(theme, background(play, R.id.btn_oldest));
        assertEquals(0, background(play, R.id.btn_newest));
        play.findViewById(R.id.btn_newest).performClick();
        assertEquals(List.of(v3.name, v2.name, v1.name), names(play));
        assertEquals(theme, background(play, R.id.btn_newest));
    }

    @Test
    public void locksAndUnlocksAll() {
        PlayActivity play = open();
        ListView list = play.findViewById(R.id.listview_video);
        play.findViewById(R.id.txt_lock_all).performClick();
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a fresh row, so this reads the adapter's
            // current data rather than a row already on screen.
            assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.row_item_video_imglock).getVisibility());
        }
        // The lock must reach the database too, not only the rows.
        for (Video video : Utils.mVideosDatabase.get_all_video("ASC")) assertEquals(1, video.lock);
        play.findViewById(R.id.txt_unlock_all).performClick();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.row_item_video_imglock).getVisibility());
        }
        for (Video video : Utils.mVideosDatabase.get_all_video("ASC")) assertEquals(0, video.lock);
    }

    @Test
    public void deletesAllUnlockedAfterConfirmOnly() {
        PlayActivity play = open();
        // answer() needs the confirm dialog this click opened; the negative button must leave all
        // three videos and their files.
        assertEquals("Delete", Videos.tapWord(play.findViewById(R.id.btn_delete_all)));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, names(play).size());
        // filesLeft reports 4 for a video untouched and 0 once it is deleted.
        assertEquals(4, Videos.filesLeft(v1));

        play.findViewById(R.id.btn_delete_all).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the locked v3 survives delete-all, with all its files.
        assertEquals(List.of(v3.name), names(play));
        assertEquals(1, Utils.mVideosDatabase.get_total_files());
        assertEquals(0, Videos.filesLeft(v1));
        assertEquals(0, Videos.filesLeft(v2));
        assertEquals(4, Videos.filesLeft(v3));
        assertEquals(play.getString(R.string.total_1_file, 1, Utils.byte_to_megabyte(524288)), summary(play));
    }

    /**
     * Clicks a button on the latest AlertDialog, then idles the main looper so any work the click
     * posted runs before the caller's checks.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performItemClick with a null view passes the position as both position and id; the row's
     * action dialog is then the latest dialog.
     */
    private static AppCompatDialog tapRow(PlayActivity play, int position) {
        ListView list = play.findViewById(R.id.listview_video);
        list.performItemClick(null, position, position);
        return (AppCompatDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowDialogTextsAndIconsRunEachAction() {
        PlayActivity play = open();
        // In newest-first order, position 2 is the oldest video, v1. The text button and its icon
        // must do the same thing.
        for (int button : new int[]{R.id.btn_play, R.id.image_play}) {
            tapRow(play, 2).findViewById(button).performClick();
            Intent view = shadowOf(play).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The video goes out as a content URI from the app's provider under files/Videos, with
            // read permission granted, rather than as a file path.
            assertEquals(Uri.parse("content://talbevan.com.smartdashcam.provider/files/Videos/" + v1.name + ".mp4"), view.getData());
            assertEquals("video/mp4", view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        for (int button : new int[]{R.id.btn_play_with_sub, R.id.image_play_with_subtitle}) {
            tapRow(play, 2).findViewById(button).performClick();
            Intent player = shadowOf(play).getNextStartedActivity();
            assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
            // Unlike the plain play action, the subtitle player receives the raw file path and the
            // name as extras.
            assertEquals(v1.path, player.getStringExtra("path"));
            assertEquals(v1.name, player.getStringExtra("name"));
        }
        for (int button : new int[]{R.id.btn_share, R.id.image_share}) {
            tapRow(play, 2).findViewById(button).performClick();
            Intent chooser = shadowOf(play).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/mp4", send.getType());
            assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }

        // Row 0 is the locked v3, so its dialog offers unlock with the open-lock icon.
        AppCompatDialog dialog = tapRow(play, 0);
        assertEquals(play.getString(R.string.unlock), ((TextView) dialog.findViewById(R.id.btn_lock_unlock)).getText().toString());
        assertEquals(R.drawable.ic_lock_open_black_24dp, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.image_lock_unlock)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.btn_lock_unlock).performClick();
        // The first row in descending order is v3.
        assertEquals(0, Utils.mVideosDatabase.get_all_video("DESC").get(0).lock);
        dialog = tapRow(play, 0);
        assertEquals(play.getString(R.string.lock), ((TextView) dialog.findViewById(R.id.btn_lock_unlock)).getText().toString());
        assertEquals(R.drawable.ic_lock_outline_black_24dp, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.image_lock_unlock)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.image_lock_unlock).performClick();
        assertEquals(1, Utils.mVideosDatabase.get_all_video("DESC").get(0).lock);

        tapRow(play, 2).findViewById(R.id.btn_delete).performClick();
        assertEquals("Delete video " + v1.name + " ?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(v3.name, v2.name), names(play));
        assertEquals(0, Videos.filesLeft(v1));
        // v3 and v2 remain, 524288 bytes each, 1048576 bytes in all.
        assertEquals(play.getString(R.string.total_file, 2, Utils.byte_to_megabyte(1048576)), summary(play));
        // After v1 is gone, position 1 is v2, deleted here through the icon.
        tapRow(play, 1).findViewById(R.id.image_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(v3.name), names(play));
        assertEquals(1, Utils.mVideosDatabase.get_total_files());
    }

    @Test
    public void anActionTakenAfterLeavingAndReturningActsOnTheVideoAsked() {
        PlayActivity play = open();
        play.findViewById(R.id.btn_oldest).performClick();
        AppCompatDialog dialog = tapRow(play, 0);
        controller.pause().stop().restart().resume();
        dialog.findViewById(R.id.btn_lock_unlock).performClick();
        assertEquals(List.of(1, 0, 1), locks());

        // Oldest first is chosen again so that row 0 is v1 when the delete dialog opens.
        play.findViewById(R.id.btn_oldest).performClick();
        tapRow(play, 0).findViewById(R.id.btn_delete).performClick();
        controller.pause().stop().restart().resume();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Videos.filesLeft(v1));
        // The delete confirmed after returning must remove v1's files and leave v3's four.
        assertEquals(4, Videos.filesLeft(v3));
        assertEquals(List.of(v3.name, v2.name), names(play));
    }

    private static List<Integer> locks() {
        List<Integer> locks = new ArrayList<>();
        for (Video video : Utils.mVideosDatabase.get_all_video("ASC")) locks.add(video.lock);
        return locks;
    }

    @Test
    public void aRowWhoseFileIsGoneLeavesListAndDatabase() {
        PlayActivity play = open();
        // Only the file is removed; the database row for v2 stays until the list notices.
        new File(v2.path).delete();
        // The reset clears earlier dialogs, so the null check below proves this click opened none.
        ShadowDialog.reset();
        ((ListView) play.findViewById(R.id.listview_video)).performItemClick(null, 1, 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(play.getString(R.string.file_is_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(v3.name, v1.name), names(play));
        assertEquals(2, Utils.mVideosDatabase.get_total_files());
        // v3 and v1 remain: 524288 plus 1048576 gives 1572864 bytes.
        assertEquals(play.getString(R.string.total_file, 2, Utils.byte_to_megabyte(1572864)), summary(play));
    }

    @Test
    public void backOpensTheMainScreenOfTheScreenMode() {
        PlayActivity play = open();
        play.findViewById(R.id.btn_back).performClick();
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Only the two task flags are compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(play.isFinishing());

        // In portrait screen mode, both the system back and the back button must lead to
        // MainActivityPortrait.
        Utils.setScreenMode(Utils.potrait_mode);
        play = open();
        play.onBackPressed();
        intent = shadowOf(play).getNextStartedActivity();
        assertEquals(MainActivityPortrait.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        play.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivityPortrait.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }
}
