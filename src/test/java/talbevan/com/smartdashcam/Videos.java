/*
 * Creates video fixtures as the recorder would leave them and inspects them afterwards. add writes
 * an mp4 of the given byte length, a thumbnail and two subtitle files, then inserts the row
 * through Utils.mVideosDatabase, which must already be open. tapWord sends a real tap through the
 * root view to a placeholder button's word.
 */
package talbevan.com.smartdashcam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Recorded videos as the recorder leaves them: the mp4, its thumbnail, subtitles and track, and the row. */
public class Videos {

    /**
     * Size sets both the file length and the row's size, so tests can sum totals straight from the
     * arguments.
     */
    public static Video add(String id, int lock, int size) throws IOException {
        File root = FileUtils.getFolderRootRecord();
        // An earlier step, such as check_old_files moving the folder away, may have removed the
        // record folder; mkdirs recreates it and is harmless when it exists.
        root.mkdirs();
        Video video = new Video();
        video.id = id;
        video.name = id;
        video.path = new File(root, id + ".mp4").getPath();
        video.thumb = new File(FileUtils.getFolderThumbVideos(), id + ".jpg").getPath();
        video.size = size;
        video.duration = 65;
        video.lock = lock;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7 + id.hashCode());
        Files.write(new File(video.path).toPath(), bytes);
        Files.write(new File(video.thumb).toPath(), new byte[]{1});
        // replace changes every ".mp4" in the path, so ids passed here must not contain it.
        write(video.path.replace(".mp4", ".srt"), "1\n00:00:00,000 --> 00:00:01,000\n" + id + "  1 km/h\n");
        write(video.path.replace(".mp4", ".srtmap"), "1\n00:00:00,000 --> 00:00:01,000\n105.8  21.0\n");
        Utils.mVideosDatabase.insert_video(video);
        return video;
    }

    public static void write(String path, String text) throws IOException {
        Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
    }

    /** Files beside the video and the thumbnail that exist. */
    public static int filesLeft(Video video) {
        int n = 0;
        // Subtitle paths are derived from the mp4 path, so copies kept in the subtitle folder are
        // not counted; the result runs from 0 to 4.
        for (String path : new String[]{video.path, video.thumb, video.path.replace(".mp4", ".srt"), video.path.replace(".mp4", ".srtmap")}) {
            if (new File(path).exists()) n++;
        }
        return n;
    }

    /** The word laid over a placeholder button. */
    public static TextView word(View button) {
        // Needs the parent to be a ViewGroup whose second child is the word; any other layout
        // throws.
        return (TextView) ((android.view.ViewGroup) button.getParent()).getChildAt(1);
    }

    /** Taps the middle of the word a placeholder button shows, as a finger does, and returns the word. */
    public static String tapWord(View button) {
        TextView word = word(button);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = button.getRootView();
        // Dispatched at the root in window coordinates, the tap hits whatever view lies on top at
        // that point, not necessarily the button.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string means the word does not span the button's full width.
        return word.getWidth() == button.getWidth() ? word.getText().toString() : "";
    }
}
