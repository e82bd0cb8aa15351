package talbevan.com.smartdashcam;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Recorded videos as the recorder leaves them: the mp4, its thumbnail, subtitles and track, and the row. */
public class Videos {

    public static Video add(String id, int lock, int size) throws IOException {
        File root = FileUtils.getFolderRootRecord();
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
        for (String path : new String[]{video.path, video.thumb, video.path.replace(".mp4", ".srt"), video.path.replace(".mp4", ".srtmap")}) {
            if (new File(path).exists()) n++;
        }
        return n;
    }
}
