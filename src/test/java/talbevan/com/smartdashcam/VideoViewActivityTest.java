/*
 * Opens VideoViewActivity the way the list's play-with-subtitles action does, for one video with a
 * .srt subtitle file and a .srtmap track file beside it. Each step seeks the VideoView and
 * advances the main looper by a second, so the player's periodic update can refresh the time and
 * speed texts and the map marker. The tests also cover missing files, the subtitle-folder
 * fallback, the map toggle, leaving and returning, and hiding the system bars.
 */
package talbevan.com.smartdashcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * Cue 2 puts time and speed on separate lines, which parse_SRT joins with two spaces into the
     * same form as the one-line cues. Cue 5 has a time but no speed, and no closing blank line, so
     * parse_SRT adds it at the end of the file.
     */
    private static final String SRT = "1\n00:00:00,000 --> 00:00:01,000\n2026-12-17 20:03:00  50 km/h\n\n"
            + "2\n00:00:01,000 --> 00:00:02,000\n2026-12-17 20:03:01\n51 km/h\n\n"
            + "3\n00:00:02,000 --> 00:00:03,000\n2026-12-17 20:03:02  52 km/h\n\n"
            + "4\n00:00:03,000 --> 00:00:04,000\n2026-12-17 20:03:03  53 km/h\n\n"
            + "5\n00:00:04,000 --> 00:00:05,000\n2026-12-17 20:03:04\n";
    /**
     * Each track cue holds two numbers; the marker text shows the second one first, so cue 1 shows
     * as 21.0, 105.8.
     */
    private static final String SRTMAP = "1\n00:00:00,000 --> 00:00:01,000\n105.80  21.00\n\n"
            + "2\n00:00:01,000 --> 00:00:02,000\n105.81  21.01\n\n"
            + "3\n00:00:02,000 --> 00:00:03,000\n105.82  21.02\n";
    private Video video;
    private ActivityController<VideoViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Sets appContext, the settings and the open database before Videos.add uses them.
        Robolectric.buildActivity(MainActivity.class).setup();
        video = Videos.add("20261217_200300", 0, 1000);
        // The track files share the video's base path, differing only in extension.
        Videos.write(video.path.replace(".mp4", ".srt"), SRT);
        Videos.write(video.path.replace(".mp4", ".srtmap"), SRTMAP);
    }

    /** Opens the player as the video list's "play with subtitles" action does. */
    private VideoViewActivity play() {
        // The video is the only row, so position 0 is it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_video).performClick();
        PlayActivity list = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) list.findViewById(R.id.listview_video)).performItemClick(null, 0, 0);
        ((AppCompatDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_play_with_sub).performClick();
        controller = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The expected cue follows the whole seconds of the position: 3500 ms gives the fourth cue and
     * 1200 ms the second. At 4000 ms the fifth cue has no speed, so the speed text keeps 51 km/h
     * from the last tick. At 9000 ms, past the last cue, the time stays on cue 5.
     */
    private static void tickAt(VideoViewActivity player, int millis) {
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(VideoViewActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Reads the map fragment's view as a TextView holding the marker text.
     */
    private static String marker(VideoViewActivity player) {
        return ((TextView) player.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void showsTheSubtitleOfEachSecond() {
        VideoViewActivity player = play();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The VideoView is started with the plain file path, not a content URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(this.video.path, video.getVideoURIString());
        tickAt(player, 3500);
        assertEquals("2026-12-17 20:03:03", text(player, R.id.text_T));
        assertEquals("53 km/h", text(player, R.id.text_V));
        tickAt(player, 1200);
        assertEquals("2026-12-17 20:03:01", text(player, R.id.text_T));
        assertEquals("51 km/h", text(player, R.id.text_V));
        tickAt(player, 4000);
        assertEquals("2026-12-17 20:03:04", text(player, R.id.text_T));
        assertEquals("51 km/h", text(player, R.id.text_V));
        tickAt(player, 9000);
        assertEquals("2026-12-17 20:03:04", text(player, R.id.text_T));
    }

    @Test
    public void keepsFollowingAfterLeavingAndReturning() {
        VideoViewActivity player = play();
        tickAt(player, 1500);
        // After leaving and returning, the updates must go on: 2500 ms shows the third cue and the
        // third track point.
        controller.pause().stop().restart().resume();
        tickAt(player, 2500);
        assertEquals("2026-12-17 20:03:02", text(player, R.id.text_T));
        assertEquals("21.02, 105.82", marker(player));
    }

    @Test
    public void followsTheRouteOnTheMap() {
        VideoViewActivity player = play();
        // The marker sits on the first track point before any tick. The map layout starts hidden,
        // and each click on the map button toggles it.
        assertEquals("21.0, 105.8", marker(player));
        tickAt(player, 2500);
        assertEquals("21.02, 105.82", marker(player));
        View layoutMap = player.findViewById(R.id.layout_map);
        assertEquals(View.GONE, layoutMap.getVisibility());
        assertEquals("Map", Videos.tapWord(player.findViewById(R.id.btn_map)));
        assertEquals(View.VISIBLE, layoutMap.getVisibility());
        player.findViewById(R.id.btn_map).performClick();
        assertEquals(View.GONE, layoutMap.getVisibility());
    }

    @Test
    public void withoutTrackNoMapAndWithoutSubtitlesNoText() {
        // Without a track file the map button is gone, yet subtitles still show. Without the
        // subtitle file as well, the time text stays empty.
        new File(video.path.replace(".mp4", ".srtmap")).delete();
        VideoViewActivity player = play();
        assertEquals(View.GONE, player.findViewById(R.id.btn_map).getVisibility());
        assertEquals(0, Videos.word(player.findViewById(R.id.btn_map)).getWidth());
        tickAt(player, 1500);
        assertEquals("2026-12-17 20:03:01", text(player, R.id.text_T));

        new File(video.path.replace(".mp4", ".srt")).delete();
        player = play();
        tickAt(player, 1500);
        assertEquals("", text(player, R.id.text_T));
    }

    @Test
    public void fallsBackToTheSubtitleFolderByName() throws Exception {
        // With both files moved into the Subtitles folder under the video's name, the player must
        // still find them.
        new File(video.path.replace(".mp4", ".srtmap")).renameTo(new File(FileUtils.getFoldersub(), video.name + ".srtmap"));
        new File(video.path.replace(".mp4", ".srt")).renameTo(new File(FileUtils.getFoldersub(), video.name + ".srt"));
        VideoViewActivity player = play();
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_map).getVisibility());
        assertEquals("21.0, 105.8", marker(player));
        tickAt(player, 1500);
        assertEquals("2026-12-17 20:03:01", text(player, R.id.text_T));
        assertEquals("21.01, 105.81", marker(player));
    }

    @Test
    public void hidesTheSystemBarsWhenSet() {
        Utils.setHideNagBar(true);
        int flags = play().getWindow().getDecorView().getSystemUiVisibility();
        // Only the two bits that hiding sets are compared, so other flags may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }
}
