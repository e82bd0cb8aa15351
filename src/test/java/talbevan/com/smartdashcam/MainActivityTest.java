/*
 * Starts MainActivity under Robolectric and checks that the first start writes the default
 * settings. It then draws the window into a PNG, prints every shown text, clicks the video button
 * and opens the PlayActivity it started, which should list no videos.
 */
package talbevan.com.smartdashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talbevan.com.smartdashcam.utils.Utils;

import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which the PNG saved below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** The app's start: also prints the main screen's texts and saves it as target/main-screen.png. */
    @Test
    public void startsAndOpensTheVideoList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(Utils.is_setting_inited());
        // The expected quality of 2 is the value present straight after the first start, so
        // changing the default setting breaks this check.
        assertEquals(2, Utils.getQualityImage());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the window's laid-out size after setup().visible(). A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btn_video).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // No videos were added, so the list's adapter holds zero rows.
        assertEquals(0, ((ListView) play.findViewById(R.id.listview_video)).getAdapter().getCount());
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so TextViews under a hidden group are walked but not
        // printed.
        if (view instanceof TextView && view.isShown()) System.out.println("screen text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
