/*
 * Checks that the three HandlerUtil senders post the given what code with the value under the
 * "string" or "boolean" bundle key, and that a null handler is ignored without throwing.
 */
package talbevan.com.smartdashcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilTest {

    @Test
    public void handlerReceivesWhatAndBundle() {
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept for
                // the assertions.
                Message copy = new Message();
                copy.copyFrom(msg);
                received.add(copy);
            }
        };
        HandlerUtil.sendStringMessage(handler, "driver@example.com", HandlerUtil.CONNECT_GOOGLE_DRIVE_SUCCESSFUL);
        // A null string leaves no "string" key in the bundle, as checked below.
        HandlerUtil.sendStringMessage(handler, null, HandlerUtil.CHANGE_ACCOUNT_GOOGLE_DRIVE);
        HandlerUtil.sendBooleanMessage(handler, true, HandlerUtil.HIDE_NAG_BAR);
        HandlerUtil.sendMessage(handler, HandlerUtil.OPEN_RECORD_PAGE);
        // None of these three reaches any handler, so exactly four messages arrive.
        HandlerUtil.sendMessage(null, HandlerUtil.OPEN_RECORD_PAGE);
        HandlerUtil.sendStringMessage(null, "x", HandlerUtil.OPEN_RECORD_PAGE);
        HandlerUtil.sendBooleanMessage(null, true, HandlerUtil.OPEN_RECORD_PAGE);
        // Delivers the queued messages in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, received.size());
        assertEquals(HandlerUtil.CONNECT_GOOGLE_DRIVE_SUCCESSFUL, received.get(0).what);
        assertEquals("driver@example.com", received.get(0).getData().getString("string"));
        assertEquals(HandlerUtil.CHANGE_ACCOUNT_GOOGLE_DRIVE, received.get(1).what);
        assertFalse(received.get(1).getData().containsKey("string"));
        assertEquals(HandlerUtil.HIDE_NAG_BAR, received.get(2).what);
        assertTrue(received.get(2).getData().getBoolean("boolean"));
        assertEquals(HandlerUtil.OPEN_RECORD_PAGE, received.get(3).what);
        // getData on a message that carries no data yields an empty bundle.
        assertTrue(received.get(3).getData().isEmpty());
    }
}
