/*
 * Keeps a SQLite table of recorded dashcam videos in step with the video files on storage. Each
 * row holds a video's id, name, paths, size, duration, lock flag and Google Drive upload flag;
 * Video objects go in through toContentValues and come out through get_one_video. open must run
 * before any other instance method, since every query goes through the handle it stores. do_delete
 * removes a video's row together with its video, thumbnail and subtitle files, and get_one_video
 * calls it whenever a row's video file is missing, so reading rows can shrink the table. The
 * folder-level methods compare the record folder with the table and clear one or the other when
 * they disagree.
 */
package talbevan.com.smartdashcam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideosDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DVR.db";
    public static final String TABLE_VIDEOS = "tbl_videos";
    /**
     * lock and uploaded_google_drive are integer flags that the queries test against 0 and 1. id
     * is text, so every "order by id" sorts by string comparison rather than by number.
     */
    private static final String tbl_videos_CREATE = "CREATE TABLE tbl_videos ([id] text NOT NULL PRIMARY KEY,[thumb] text,[name] text NOT NULL,[path] text NOT NULL,[size] integer NOT NULL,[duration] integer NOT NULL,[lock] integer NOT NULL,[uploaded_google_drive] integer NOT NULL)";

    /**
     * Set only by open and null until then.
     */
    private SQLiteDatabase myDatabase;

    public VideosDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(tbl_videos_CREATE);
    }

    /**
     * Any version change drops the video table, plus two tables this class never creates, and
     * rebuilds an empty one, so all stored rows are lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbl_feed");
        db.execSQL("DROP TABLE IF EXISTS tbl_camera_list");
        db.execSQL("DROP TABLE IF EXISTS tbl_videos");
        onCreate(db);
    }

    /**
     * getWritableDatabase runs onCreate when the database file is first made, or onUpgrade when
     * the stored version differs from DATABASE_VERSION.
     */
    public void open() throws SQLException {
        this.myDatabase = getWritableDatabase();
    }

    public void insert_video(Video video) {

        ContentValues values = video.toContentValues();
        this.myDatabase.insert(TABLE_VIDEOS, null, values);

    }

    public void update_video(Video video) {

        ContentValues values = video.toContentValues();
        // Matches on id and overwrites every column that toContentValues supplies; an id not in
        // the table changes nothing.
        this.myDatabase.update("tbl_videos", values, "id =?", new String[]{video.id});
    }

    public void delete_video(String id) {

        this.myDatabase.delete("tbl_videos", "id=?", new String[]{id});
    }

    public void delete_all_row(String table) {
        this.myDatabase.delete("tbl_videos", null, null);

    }

    /**
     * Removes the row first, then each file that exists. Subtitle files are looked for in two
     * places: next to the video, by swapping the extension, so /rec/a.mp4 gives /rec/a.srt and
     * /rec/a.srtmap; and in the getFoldersub folder, under the row's name plus .srt or .srtmap.
     */
    private void do_delete(Video vdo) {
        delete_video(vdo.id);
        File file = new File(vdo.path);
        if (file.exists()) file.delete();
        file = new File(vdo.thumb);
        if (file.exists()) file.delete();

        file = new File(vdo.path.replace(".mp4", ".srt"));
        if (file.exists()) {
            file.delete();
        }
        file = new File(vdo.path.replace(".mp4", ".srtmap"));
        if (file.exists()) {
            file.delete();
        }

        file = new File(FileUtils.getFoldersub() + "/" + vdo.name + ".srt");
        if (file.exists()) {
            file.delete();
        }

        file = new File(FileUtils.getFoldersub() + "/" + vdo.name + ".srtmap");
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean delete_oldest_video() {
        // Picks the lowest id in text order among unlocked rows. Returns false when the table is
        // empty or every row is locked. A row whose file vanished was already removed by
        // get_one_video.
        Cursor cursor = myDatabase.rawQuery("SELECT * from tbl_videos where lock=0 order by id ASC limit 1", null);
        if (cursor.moveToFirst()) {
            Video vdo = get_one_video(cursor);
            if (vdo != null) do_delete(vdo);
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean delete_oldest_video(String current_video) {
        Cursor cursor = myDatabase.rawQuery("SELECT * from tbl_videos where lock=0 order by id ASC limit 1", null);
        if (cursor.moveToFirst()) {
            Video vdo = get_one_video(cursor);
            Utils.LOG("current " + current_video);
            // If the oldest unlocked row is the file passed in, nothing is deleted, yet true is
            // still returned, the same as when a file was removed. A row whose file vanished was
            // already removed by get_one_video.
            if (vdo == null || vdo.path.equals(current_video)) {
                cursor.close();
                Utils.LOG("test upload wait" + current_video);
                return true;
            } else {
                Utils.LOG("test upload no wait" + current_video);
                do_delete(vdo);
                cursor.close();
                return true;
            }


        }
        cursor.close();
        return false;
    }


    /**
     * Locked rows are skipped by both delete_oldest_video methods and are the only rows counted by
     * get_total_size_lock.
     */
    public void lock_all() {
        this.myDatabase.execSQL("UPDATE tbl_videos SET lock=1");
    }

    public void unlock_all() {
        this.myDatabase.execSQL("UPDATE tbl_videos SET lock=0");
    }

    /**
     * Returns the path of the lowest-id row not yet marked as uploaded, or null when the table is
     * empty or every row is marked.
     */
    public String get_path_one_video_to_upload() {
        Cursor cursor = myDatabase.rawQuery("SELECT path,name from tbl_videos where uploaded_google_drive=0 order by id ASC limit 1", null);
        String ret = null;
        if (cursor.moveToFirst()) {
            ret = cursor.getString(0);

        }
        cursor.close();
        return ret;
    }

    /**
     * rawQuery only compiles the statement; moveToFirst steps it, and that is when SQLite marks
     * every row with this path. An UPDATE yields no result rows, so moveToFirst is false and the
     * method returns null.
     */
    public String set_uploaded(String path) {

        String query = "UPDATE tbl_videos SET uploaded_google_drive=1 WHERE path= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{path});
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
            return path;

        }
        cursor.close();
        return null;
    }


    public void user_delete_video(Video vdo) {
        do_delete(vdo);
    }

    public void delete_all_row() {
        this.myDatabase.delete("tbl_videos", null, null);
    }

    /**
     * order is appended to the SQL as is, so it has to be ASC, DESC or empty. Rows whose video
     * file is gone are deleted by get_one_video during the loop and left out of the list.
     */
    public ArrayList<Video> get_all_video(String order) {
        String query;
        ArrayList<Video> arraylist = new ArrayList();

        query = "Select * from tbl_videos ORDER BY id " + order;

        Cursor cursor = this.myDatabase.rawQuery(query, null);

        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            Video vdo = get_one_video(cursor);
            if (vdo != null) arraylist.add(vdo);
            cursor.moveToNext();
        }
        cursor.close();

        return arraylist;
    }


    /**
     * Reads the row the cursor is on without moving it. If the video file at path no longer
     * exists, it removes that row and the video's other files through do_delete and returns null,
     * so callers must handle null.
     */
    public Video get_one_video(Cursor cursor) {
        Video vdo = new Video();
        vdo.id = cursor.getString(cursor.getColumnIndex("id"));
        vdo.name = cursor.getString(cursor.getColumnIndex("name"));
        vdo.path = cursor.getString(cursor.getColumnIndex("path"));
        vdo.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        vdo.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        vdo.size = cursor.getLong(cursor.getColumnIndex("size"));
        vdo.lock = cursor.getInt(cursor.getColumnIndex("lock"));
        vdo.uploaded_google_drive = cursor.getInt(cursor.getColumnIndex("uploaded_google_drive"));
        File file = new File(vdo.path);
        if (!file.exists()) {
            do_delete(vdo);
            return null;
        } else return vdo;
    }


    /**
     * Totals the size column over every row, locked or not; get_total_size_lock totals only the
     * rows with lock=1.
     */
    public long get_total_size() {
        long total_size = 0;
        Cursor cursor = myDatabase.rawQuery("SELECT SUM(size) from tbl_videos", null);
        if (cursor.moveToFirst()) {
            total_size = cursor.getLong(0);
            cursor.close();
            return total_size;
        } else {
            return 0;
        }
    }

    public long get_total_size_lock() {
        long total_size = 0;


        Cursor cursor = myDatabase.rawQuery("SELECT SUM(size)  from tbl_videos where lock=1", null);
        if (cursor.moveToFirst()) {
            total_size = cursor.getLong(0);
            cursor.close();
            return total_size;
        } else {
            return 0;
        }
    }

    /**
     * Counts rows straight from the table, so rows whose files are missing are still counted,
     * because this does not go through get_one_video.
     */
    public int get_total_files() {
        int total = 0;
        Cursor cursor = myDatabase.rawQuery("select COUNT(id)  from tbl_videos", null);
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
            cursor.close();
            return total;
        } else {
            return 0;
        }
    }


    /**
     * Clears the table when the record folder is missing. Otherwise only .mp4 entries count,
     * matched case-insensitively so A.MP4 counts too. When there are none, every row and every
     * thumbnail file are deleted, while non-video files in the folder stay.
     */
    public void sync_files() {


        File dir = FileUtils.getFolderRootRecord();
        if (dir == null || !dir.exists()) {
            delete_all_row();
            return;
        }
        for (File f : dir.listFiles()) Utils.LOG("sync_files " + f.getName());


        int files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {

                return name.toLowerCase().endsWith(".mp4");
            }
        }).length;
        Utils.LOG("sync_files " + files + " " + get_total_files());

        if (files == 0) {

            delete_all_row();
            delete_all_thumb();
        } else {
            get_total_files();
        }


    }

    private boolean check_if_exist(String name) {
        String query = "select id  from tbl_videos where name=?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{name});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Acts only when the folder has entries but the table has no rows: then every entry, the
     * folder itself and every thumbnail are deleted. File.delete does not remove non-empty
     * subfolders, so the folder delete can fail. Any exception, such as from listFiles returning
     * null, is ignored.
     */
    public void delete_old_files() {
        File dir = FileUtils.getFolderRootRecord();
        if (dir == null) return;
        try {
            int files = dir.listFiles().length;
            if (files > 0 && get_total_files() == 0) {
                for (File f : dir.listFiles()) f.delete();
                dir.delete();
                delete_all_thumb();

            }
        } catch (Exception e) {

        }

    }

    /**
     * Same trigger as delete_old_files, but the files are kept. The folder is renamed in place to
     * its name plus _old_ and a yyyyMMdd_HHmmss stamp of the current local time.
     */
    public void check_old_files() {
        Utils.LOG("add old video");

        File dir = FileUtils.getFolderRootRecord();
        if (dir == null) return;
        try {
            int files = dir.listFiles().length;
            Utils.LOG("" + files);
            if (files > 0 && get_total_files() == 0) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                dir.renameTo(new File(dir.getParentFile(), dir.getName() + "_old_" + timeStamp));

            }
        } catch (Exception e) {
            Utils.LOG("add old video exception");
            e.printStackTrace();
        }
    }

    /**
     * Empties the thumbnail folder but leaves the folder itself.
     */
    private void delete_all_thumb() {
        File dir = FileUtils.getFolderThumbVideos();
        if (dir != null) {
            for (File f : dir.listFiles()) f.delete();
        }
    }

    /**
     * Keeps a file only when some row's name equals the file's full name, extension included.
     */
    private void delete_files_not_in_database() {
        File dir = FileUtils.getFolderRootRecord();
        for (File f : dir.listFiles()) {
            if (!check_if_exist(f.getName())) f.delete();
        }
    }

    /**
     * Unlike get_one_video, this drops only the row of a missing file and leaves its thumbnail and
     * subtitle files on disk.
     */
    private void delete_rows_not_in_folder() {
        Utils.LOG("delete_rows_not_in_folder");
        Cursor cursor = myDatabase.rawQuery("select *  from tbl_videos", null);
        if (cursor.moveToFirst()) {

            for (int i = 0; i < cursor.getCount(); i++) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                File file = new File(path);

                if (!file.exists()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    delete_video(id);
                } else {
                    Utils.LOG("file.exists() " + file.getName());

                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

}
