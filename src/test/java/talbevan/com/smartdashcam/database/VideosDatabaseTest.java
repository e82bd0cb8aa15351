/*
 * Runs VideosDatabase against real files made by Videos.add. Listing drops rows whose mp4 vanished
 * and deletes their other files, and deleting the oldest video skips locked rows and the path
 * being recorded. Totals, folder sync, old-file handling and the upload queue are also checked.
 * setUp opens a fresh database and stores it in Utils.mVideosDatabase, because Videos.add inserts
 * through that shared field.
 */
package talbevan.com.smartdashcam.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talbevan.com.smartdashcam.Videos;
import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosDatabaseTest {
    private VideosDatabase db;

    @Before
    public void setUp() {
        Utils.appContext = RuntimeEnvironment.getApplication();
        db = Utils.mVideosDatabase = new VideosDatabase(Utils.appContext);
        db.open();
    }

    /**
     * Listing through get_all_video also cleans out vanished rows, so calling ids() can change the
     * table.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Video video : db.get_all_video("ASC")) ids.add(video.id);
        return ids;
    }

    @Test
    public void getAllVideoDropsAndCleansRowsWhoseFileVanished() throws Exception {
        Video v1 = Videos.add("a1", 0, 10);
        Videos.add("a2", 0, 10);
        // Only the mp4 goes; the listing then removes the row and the thumbnail and subtitles as
        // well.
        new File(v1.path).delete();
        assertEquals(List.of("a2"), ids());
        assertEquals(1, db.get_total_files());
        assertEquals(0, Videos.filesLeft(v1));
    }

    @Test
    public void deletingAVideoRemovesItsThumbnailAndSubtitlesEverywhere() throws Exception {
        Video v1 = Videos.add("a1", 0, 10);
        File srt = new File(FileUtils.getFoldersub(), "a1.srt");
        File srtmap = new File(FileUtils.getFoldersub(), "a1.srtmap");
        // Copies written to the subtitle folder must be removed too, as asserted below.
        Videos.write(srt.getPath(), "x");
        Videos.write(srtmap.getPath(), "x");
        db.user_delete_video(v1);
        assertEquals(0, Videos.filesLeft(v1));
        assertFalse(srt.exists());
        assertFalse(srtmap.exists());
        assertEquals(0, db.get_total_files());
    }

    @Test
    public void deleteOldestGoesOnWhenTheOldestFileVanished() throws Exception {
        Video v1 = Videos.add("a1", 0, 10);
        Video v2 = Videos.add("a2", 0, 10);
        Videos.add("a3", 0, 10);
        new File(v1.path).delete();
        // The oldest row's file is already gone, yet this call and the next both report success;
        // only a3 survives.
        assertTrue(db.delete_oldest_video());
        new File(v2.path).delete();
        assertTrue(db.delete_oldest_video("/elsewhere.mp4"));
        assertEquals(List.of("a3"), ids());
        assertEquals(0, Videos.filesLeft(v1));
        assertEquals(0, Videos.filesLeft(v2));
    }

    @Test
    public void deleteOldestSkipsLockedAndKeepsTheCurrentFile() throws Exception {
        Videos.add("a1", 1, 10);
        Video v2 = Videos.add("a2", 0, 10);
        Videos.add("a3", 0, 10);
        // a1 is locked and a2 is the current file, so nothing is removed although the call returns
        // true.
        assertTrue(db.delete_oldest_video(v2.path));
        assertEquals(List.of("a1", "a2", "a3"), ids());
        // With another current path, a2 is the oldest unlocked row and goes along with its files.
        assertTrue(db.delete_oldest_video("/elsewhere.mp4"));
        assertEquals(List.of("a1", "a3"), ids());
        assertEquals(0, Videos.filesLeft(v2));
        assertTrue(db.delete_oldest_video());
        assertEquals(List.of("a1"), ids());
        // Only the locked row is left, so both forms return false.
        assertFalse(db.delete_oldest_video());
        assertFalse(db.delete_oldest_video("/elsewhere.mp4"));
        assertEquals(List.of("a1"), ids());
    }

    @Test
    public void totalsOnEmptyAndFilledTables() throws Exception {
        assertEquals(0, db.get_total_size());
        assertEquals(0, db.get_total_size_lock());
        assertEquals(0, db.get_total_files());
        Videos.add("a1", 1, 100);
        Videos.add("a2", 0, 20);
        Videos.add("a3", 1, 3);
        // 100 + 20 + 3 = 123; the locked rows are a1 and a3, so 100 + 3 = 103.
        assertEquals(123, db.get_total_size());
        assertEquals(103, db.get_total_size_lock());
        assertEquals(3, db.get_total_files());
    }

    @Test
    public void syncFilesClearsRowsWhenNoVideoIsLeft() throws Exception {
        Video v1 = Videos.add("a1", 0, 10);
        db.sync_files();
        assertEquals(1, db.get_total_files());

        // Once the mp4 is gone, sync drops the row and deletes its thumbnail.
        new File(v1.path).delete();
        db.sync_files();
        assertEquals(0, db.get_total_files());
        assertFalse(new File(v1.thumb).exists());

        Videos.add("a2", 0, 10);
        // Even with the whole record folder removed, sync still clears the a2 row.
        for (File f : FileUtils.getFolderRootRecord().listFiles()) f.delete();
        FileUtils.getFolderRootRecord().delete();
        db.sync_files();
        assertEquals(0, db.get_total_files());
    }

    @Test
    public void oldFilesWithoutRowsAreSetAsideOrDeleted() throws Exception {
        Video v1 = Videos.add("a1", 0, 10);
        File root = FileUtils.getFolderRootRecord();
        db.check_old_files();
        db.delete_old_files();
        // While a row points to them, neither call touches a1's four files.
        assertEquals(4, Videos.filesLeft(v1));

        db.delete_video(v1.id);
        db.check_old_files();
        assertFalse(root.exists());
        // check_old_files renamed the record folder to Videos_old_ followed by eight digits, an
        // underscore and six digits, with the mp4 still inside.
        String[] moved = root.getParentFile().list((dir, name) -> name.matches("Videos_old_\\d{8}_\\d{6}"));
        assertEquals(1, moved.length);
        assertTrue(new File(root.getParentFile(), moved[0] + "/a1.mp4").exists());

        Video v2 = Videos.add("a2", 0, 10);
        db.delete_video(v2.id);
        // delete_old_files deletes the orphaned folder and the thumbnail instead of setting them
        // aside.
        db.delete_old_files();
        assertFalse(root.exists());
        assertFalse(new File(v2.thumb).exists());
    }

    @Test
    public void uploadTakesTheLowestIdNotYetUploaded() throws Exception {
        assertNull(db.get_path_one_video_to_upload());
        Video v2 = Videos.add("a2", 0, 10);
        // a2 is added first but a1 comes out first, so the order follows the id rather than
        // insertion.
        Video v1 = Videos.add("a1", 0, 10);
        assertEquals(v1.path, db.get_path_one_video_to_upload());
        db.set_uploaded(v1.path);
        assertEquals(v2.path, db.get_path_one_video_to_upload());
        db.set_uploaded(v2.path);
        // Null both on an empty table and once every row is marked uploaded.
        assertNull(db.get_path_one_video_to_upload());
        assertEquals(1, db.get_all_video("ASC").get(0).uploaded_google_drive);
    }
}
