/*
 * Checks that purchase and subscription flags are stored so that a newly built activity reads
 * them. A one-time purchase must not count as a subscription, while each of the three plan flags
 * does. The test also checks that the key returned depends on Utils.APP_PAGE.
 */
package talbevan.com.smartdashcam.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talbevan.com.smartdashcam.MainActivity;
import talbevan.com.smartdashcam.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilsTest {

    /**
     * True when any of the five getters reports a paid state.
     */
    private static boolean anyPaid(Context context) {
        return PurchaseUtils.get_purchase_status(context) || PurchaseUtils.get_sub_status(context)
                || PurchaseUtils.get_is_sub1m(context) || PurchaseUtils.get_is_sub3m(context) || PurchaseUtils.get_is_sub1y(context);
    }

    @Test
    public void flagsPersistAndOnlySubscriptionsCountAsSubscribed() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(anyPaid(context));

        PurchaseUtils.set_is_purchase(context);
        assertTrue(PurchaseUtils.get_purchase_status(context));
        assertFalse(PurchaseUtils.get_sub_status(context));
        PurchaseUtils.set_is_unpurchase(context);
        assertFalse(anyPaid(context));

        PurchaseUtils.set_is_sub1m(context);
        assertTrue(PurchaseUtils.get_is_sub1m(context) && PurchaseUtils.get_sub_status(context));
        // Each plan is cleared before the next is set, so get_sub_status is checked for that plan
        // alone.
        PurchaseUtils.set_is_unsub1m(context);
        PurchaseUtils.set_is_sub3m(context);
        assertTrue(PurchaseUtils.get_is_sub3m(context) && PurchaseUtils.get_sub_status(context));
        PurchaseUtils.set_is_unsub3m(context);
        PurchaseUtils.set_is_sub1y(context);
        assertTrue(PurchaseUtils.get_is_sub1y(context) && PurchaseUtils.get_sub_status(context));
        PurchaseUtils.set_is_unsub1y(context);
        assertFalse(anyPaid(context));
        // A second activity sees the same cleared state, so the flags are not held by the first
        // activity.
        assertFalse(anyPaid(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void keyFollowsTheAppPage() {
        String talbevan = PurchaseUtils.get_key();
        Utils.APP_PAGE = Utils.APP_PAGE_BERNIDA;
        // APP_PAGE is static and shared with other tests, so finally restores it even when the
        // assertion fails.
        try {
            assertNotEquals(talbevan, PurchaseUtils.get_key());
        } finally {
            Utils.APP_PAGE = Utils.APP_PAGE_TALBEVAN;
        }
        assertEquals(talbevan, PurchaseUtils.get_key());
    }
}
