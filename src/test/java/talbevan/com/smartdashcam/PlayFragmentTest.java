/*
 * Checks that a PlayFragment made visible before it has any views only sets Utils.current_page to
 * 1.
 */
package talbevan.com.smartdashcam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talbevan.com.smartdashcam.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    @Test
    public void becomingVisibleBeforeItsViewsExistOnlyMarksThePage() {
        // current_page is static and outlives tests, so it is reset first.
        Utils.current_page = 0;
        new PlayFragment().setUserVisibleHint(true);
        assertEquals(1, Utils.current_page);
    }
}
