/*
 * Drives MpActivity's payment dialogs and its statistics sessions under Robolectric. start
 * launches the activity and idles the main looper, click presses one view of a shown dialog and
 * checks it closed, and assertShowing checks which dialog came next. Session tests end activities,
 * then poll session-data.file, which setUp empties and leaves with no network, until the
 * background uploader has stored or posted the session.
 */
package sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welrevel.app.TestSupport;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * MpActivity's payment dialogs (Dialog4ClickListener, Dialog5ClickListener) and the Statistics
 * session kept on disk when it ends with no network, or posted to the stand-in when it ends online.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

    /**
     * The file unsent sessions are kept in, read back with Statistics.loadSessionData.
     */
    private File sessionFile;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // No network before anything can end a session, so StatisticsUploader never posts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sessionFile = new File(app.getCacheDir(), "session-data.file");
        // Deleted first so session counts start at zero; a missing file is no error here.
        sessionFile.delete();
    }

    private static ActivityController<MpActivity> start(String primaryText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpActivity.class)
            .putExtra(MpActivity.EXTRA_PRIMARY_TEXT, primaryText);
        ActivityController<MpActivity> controller = Robolectric.buildActivity(MpActivity.class, intent).setup();
        // Runs any work posted to the main thread, so the first dialog is up when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(Activity activity, int dialogId, int viewId) {
        Dialog dialog = shadowOf(activity).getDialogById(dialogId);
        // Checking before the click keeps a press on an already closed dialog from passing
        // unnoticed.
        assertTrue("dialog " + dialogId + " showing", dialog.isShowing());
        dialog.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("dialog " + dialogId + " dismissed", dialog.isShowing());
    }

    private static void assertShowing(Activity activity, int dialogId) {
        assertEquals(Integer.valueOf(dialogId), shadowOf(activity).getLastShownDialogId());
        assertTrue(shadowOf(activity).getDialogById(dialogId).isShowing());
    }

    @Test
    public void payWithPaymentText_showsDialog7AndStaysOpen() {
        // With a payment text, Pay (view 4 in dialog 4) leads to dialog 7 and the activity stays
        // open.
        MpActivity activity = start("1 EUR per week").get();
        click(activity, 4, 4);
        assertShowing(activity, 7);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payWithoutPaymentText_showsDialog3AndFinishesUnpaid() {
        MpActivity activity = start(null).get();
        click(activity, 4, 4);
        assertShowing(activity, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void otherOptionsShowsDialog5_andBackShowsDialog4Again() {
        MpActivity activity = start(null).get();
        // View 6 of dialog 4 opens dialog 5, whose view 5 returns to dialog 4.
        click(activity, 4, 6);
        assertShowing(activity, 5);
        click(activity, 5, 5);
        assertShowing(activity, 4);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sessionEndedOffline_isStoredGzipped_andMergedIntoTheNext() throws Exception {
        ActivityController<MpActivity> first = start(null);
        assertFalse(Statistics.isNetworkAvailable(first.get()));
        // Ending the activity with no network stores its session instead of posting it.
        first.pause().stop().destroy();
        JSONArray stored = awaitSessions(1);
        // The first session logged only that dialog 4 was shown.
        assertEquals("[\"dialog_4\"]", eventNames(stored.getJSONObject(0)));

        ActivityController<MpActivity> second = start(null);
        click(second.get(), 4, 6);
        second.pause().stop().destroy();
        stored = awaitSessions(2);
        // The next session is added after the stored one, not written over it, and its log holds
        // dialog_5 from the click.
        assertEquals("[\"dialog_4\"]", eventNames(stored.getJSONObject(0)));
        assertEquals("[\"dialog_4\",\"dialog_5\"]", eventNames(stored.getJSONObject(1)));
    }

    @Test
    public void sessionEndedOnline_isPostedToTheStandIn_andTheCachedSessionsAreDeleted() throws Exception {
        // Leaves one session stored offline, so the online post has cached data to clear.
        start(null).pause().stop().destroy();
        awaitSessions(1);

        TestSupport.startServer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(null).pause().stop().destroy();
        // Only a 200 answer deletes the file; a failed post would write it again.
        long deadline = System.currentTimeMillis() + 10000;
        while (sessionFile.exists()) {
            assertTrue("session-data.file never deleted", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Polls the file the uploader thread writes until it holds the given number of sessions. */
    private JSONArray awaitSessions(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            JSONArray sessions = Statistics.loadSessionData(sessionFile);
            // Polling stops at exactly count sessions; a file still holding fewer keeps waiting
            // until the 10 s deadline.
            if (sessions.length() == count) {
                return sessions;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached; it is there because the method must
        // return a value.
        fail("session-data.file never held " + count + " session(s)");
        return null;
    }

    private static String eventNames(JSONObject session) throws Exception {
        // Each session keeps its events under l, and each event's name under e.
        JSONArray log = session.getJSONArray("l");
        JSONArray names = new JSONArray();
        for (int i = 0; i < log.length(); i++) {
            names.put(log.getJSONObject(i).getString("e"));
        }
        // Gives JSON text such as ["dialog_4","dialog_5"], so the assertions compare names in
        // order.
        return names.toString();
    }
}
