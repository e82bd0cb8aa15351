package talbevan.com.smartdashcam.database;

import android.content.ContentValues;

/**
 * One row of tbl_videos. duration is in seconds and size in bytes; lock and uploaded_google_drive
 * are 0 or 1.
 */
public class Video {
    public String id;
    public String thumb;
    public String name;
    public String path;
    public long size;
    public int duration;
    public int lock;
    public int uploaded_google_drive;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("thumb", thumb);
        values.put("name", name);
        values.put("path", path);
        values.put("size", size);
        values.put("duration", duration);
        values.put("lock", lock);
        values.put("uploaded_google_drive", uploaded_google_drive);
        return values;
    }

    /**
     * Rows with the same id are the same video, so a list reloaded from the database still finds
     * one taken before.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Video && id.equals(((Video) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
