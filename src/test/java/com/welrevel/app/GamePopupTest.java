/*
 * Robolectric tests that tap game tiles on the home screen and drive the popup's single action
 * button. TestSupport.startHome starts the local server and waits until both catalogue pages are
 * in the pager. Each test then clicks a tile and reads the latest popup, waiting on the main
 * looper whenever the app answers asynchronously. The indices below select games by their place in
 * the server's catalogue.
 */
package com.welrevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrevel.model.Game;
import com.welrevel.model.GameList;
import com.welrevel.model.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A tap on a game tile opens its popup: unlock for coins, try once, or play.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePopupTest {

    /**
     * Each constant is an index into GameList.getGames, and the comments note what that entry
     * carries.
     */
    private static final int BLOCK_DROP = 0;   // 500 coins, first tile of page 1
    private static final int SPACE_RUN = 1;    // 1000 coins, landscape, cinema
    private static final int PIRATE_GOLD = 7;  // 5000 coins

    @Test
    public void unlockSpendsThePriceRemovesThePadlockAndPaysTheUnlocker() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Application app = (Application) activity.getApplication();
        Game game = app.getGameList().getGames().get(BLOCK_DROP);
        int before = app.getWallet().getCoins();
        ViewGroup tileBefore = (ViewGroup) TestSupport.tile(activity, BLOCK_DROP).getParent();
        // A locked tile's parent holds two children, the tile and its padlock; after unlocking it
        // holds one.
        assertEquals(2, tileBefore.getChildCount());

        TestSupport.tile(activity, BLOCK_DROP).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        assertEquals(activity.getString(R.string.unlock_game),
                ((TextView) popup.findViewById(R.id.button_title)).getText());
        popup.findViewById(R.id.action_button).performClick();
        // The first tile of the page is rebuilt, without its padlock, on the grid's next layout.
        TestSupport.waitFor(() -> ((ViewGroup) TestSupport.tile(activity, BLOCK_DROP).getParent())
                .getChildCount() == 1);

        assertTrue(app.getGameList().isUnlocked(game));
        // Exactly one unlocked flag is expected, which also proves the tried flags are not
        // counted.
        assertEquals(1, app.getGameList().getUnlockCount());
        // The price is spent and the first unlock tier pays 2000.
        assertEquals(before - 500 + 2000, app.getWallet().getCoins());
    }

    @Test
    public void aGameTooDearIsTriedOnceThenOffersNothing() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Application app = (Application) activity.getApplication();
        Game game = app.getGameList().getGames().get(PIRATE_GOLD);
        // This precondition is what makes the popup offer a try instead of an unlock.
        assertFalse(app.getWallet().canAfford(game.getPrice()));

        TestSupport.tile(activity, PIRATE_GOLD).performClick();
        View popup = TestSupport.latestPopup().getContentView();
        assertEquals(activity.getString(R.string.try_game),
                ((TextView) popup.findViewById(R.id.button_title)).getText());
        popup.findViewById(R.id.action_button).performClick();
        // The try button starts the player asynchronously, so the test waits for the intent before
        // checking the tried flag.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(app.getGameList().isTried(game));
        assertEquals(game.getId(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("game"));

        TestSupport.tile(activity, PIRATE_GOLD).performClick();
        popup = TestSupport.latestPopup().getContentView();
        // After one try, a game the wallet still cannot afford shows no action at all.
        assertEquals(View.GONE, popup.findViewById(R.id.action_button).getVisibility());
    }

    @Test
    public void playNowOpensTheGameFullScreenAndTimesPlay() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Application app = (Application) activity.getApplication();
        GameList games = app.getGameList();
        Game game = games.getGames().get(SPACE_RUN);
        // Unlocking directly skips the popup's purchase, so the button offers play.
        games.unlock(game);

        TestSupport.tile(activity, SPACE_RUN).performClick();
        PopupWindow popup = TestSupport.latestPopup();
        popup.getContentView().findViewById(R.id.action_button).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(popup.isShowing());
        // One click launches one game.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ActivityController<GamePlayer> player = Robolectric.buildActivity(GamePlayer.class, intent)
                .setup();
        GamePlayer gamePlayer = player.get();
        // The catalogue marks this game landscape, and the player requests that orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, gamePlayer.getRequestedOrientation());
        assertEquals(game.getUrl(),
                shadowOf((android.webkit.WebView) gamePlayer.findViewById(R.id.game)).getLastLoadedUrl());

        // -1 marks that no play time has been stored yet.
        long playTime = app.getPreferences().getLong("challenge_time_playtime", -1);
        // Sleeping over a second while playing makes the stored play time grow once pause saves
        // it.
        Thread.sleep(1100);
        player.pause();
        assertTrue(app.getPreferences().getLong("challenge_time_playtime", -1) > playTime);

        // Back does not leave at once; it shows a confirm dialog, and only its positive button
        // finishes the player.
        gamePlayer.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(quit);
        assertTrue(quit.isShowing());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gamePlayer.isFinishing());
    }
}
