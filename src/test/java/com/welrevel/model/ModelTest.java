/*
 * Exercises the wallet, the game service and user registration through the Application singleton,
 * the last two against the test server that TestSupport.startServer runs. Network answers arrive
 * on other threads, so the tests poll with TestSupport.waitFor or idle the main looper in real
 * time before asserting.
 */
package com.welrevel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.volley.VolleyError;
import com.welrevel.app.Application;
import com.welrevel.app.MainActivity;
import com.welrevel.app.TestSupport;
import com.welrevel.app.listener.PlayNowClickListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The model against the server stand-in, as Application joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private final Application mApp = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void walletBalanceSurvivesARestart() {
        mApp.getWallet().addCoins(1234, "Kept");
        mApp.getWallet().spendCoins(34, "Spent");
        // A second Wallet over the same preferences acts as a restart: loadSavedState reads back
        // 1234 - 34 = 1200.
        Wallet restarted = new Wallet(mApp.getEventDispatcher(), mApp.getPreferences());
        restarted.loadSavedState();
        assertEquals(1200, restarted.getCoins());
        // canAfford allows spending the whole balance and not one coin more.
        assertTrue(restarted.canAfford(1200));
        assertFalse(restarted.canAfford(1201));
    }

    @Test
    public void aFailedGameFetchNotifiesTheErrorAndLaunchesNothing() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An id the server does not know makes the fetch fail.
        Game unknown = new Game(new JSONObject().put("id", "no-such-game"));
        final List<Object> answers = new ArrayList<Object>();
        // Records what the game service sends its observers; the failure arrives as a VolleyError.
        mApp.getGameService().addObserver((observable, data) -> answers.add(data));

        new PlayNowClickListener(activity, mApp.getGameService(), unknown, null).onClick(null);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(":(", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.get(0) instanceof VolleyError);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationKeepsTheIdAndAFailedOneIsRetriedOnTheNextResume() throws Exception {
        TestSupport.startServer();
        // The server turns away a device that tells no id.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Twenty rounds of idling the main looper 50 ms and sleeping 20 ms give the refused answer
        // about 400 ms of real time to arrive and be handled, since nothing signals its arrival.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(mApp.getAppUser().isRegistered());

        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Pausing and resuming the home activity is what retries the registration.
        home.pause().resume();
        TestSupport.waitFor(() -> mApp.getAppUser().isRegistered());
        String id = mApp.getPreferences().getString("user_id", null);
        // The id the server gives is saved under user_id in the app preferences.
        assertTrue(id.startsWith("user"));
    }
}
