package talbevan.com.smartdashcam.utils;

import java.io.File;

/**
 * The app's folders under its external files folder: recorded videos, their thumbnails and their
 * subtitle and track files.
 */
public class FileUtils {

    /**
     * Not created here: callers check exists().
     */
    public static File getFolderRootRecord() {
        return new File(Utils.appContext.getExternalFilesDir(null), "Videos");
    }

    public static File getFolderThumbVideos() {
        File dir = new File(Utils.appContext.getExternalFilesDir(null), "Thumbnails");
        dir.mkdirs();
        return dir;
    }

    public static File getFoldersub() {
        File dir = new File(Utils.appContext.getExternalFilesDir(null), "Subtitles");
        dir.mkdirs();
        return dir;
    }
}
