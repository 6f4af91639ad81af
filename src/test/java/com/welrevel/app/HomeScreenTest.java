/*
 * Robolectric tests for the home screen header and the popups it opens. Most tests start through
 * TestSupport.startHome, so the catalogue is loaded and the pager holds two pages. They then click
 * header views and read the latest popup. Activities rebuilt with buildActivity check what was
 * saved to preferences. The last test calls MainActivity.randInt directly, without any screen.
 */
package com.welrevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.jirbo.adcolony.AdColony;
import com.welrevel.model.Game;
import com.welrevel.model.GameList;
import com.welrevel.model.Wallet;
import com.welrevel.model.challenge.Challenge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The home screen's header and its popups: coins, challenges, avatar theme, user name, get coins.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static String notificationText() {
        // Always reads the most recently shown popup, so it must be called right after the change
        // it checks.
        return ((TextView) TestSupport.latestPopup().getContentView()
                .findViewById(R.id.notification)).getText().toString();
    }

    @Test
    public void walletChangesShowTheBalanceAndANotificationQueuedWhileAway() throws Exception {
        TestSupport.startServer();
        // The activity is built directly instead of through startHome, since this test only needs
        // the header.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Wallet wallet = ((Application) home.get().getApplication()).getWallet();

        wallet.addCoins(500, "Well done.");
        TextView coins = (TextView) home.get().findViewById(R.id.coins);
        // "%,d" groups thousands in the default locale, so 2500 coins must read "2,500".
        assertEquals(String.format("%,d", wallet.getCoins()), coins.getText().toString());
        assertTrue(notificationText().contains("500") && notificationText().endsWith("Well done."));

        // While the activity is stopped, the wallet change is queued; it is shown only when start
        // runs again.
        home.pause().stop();
        wallet.addCoins(700, "While away.");
        home.start();
        ShadowLooper.idleMainLooper();
        assertTrue(notificationText().contains("700") && notificationText().endsWith("While away."));
    }

    @Test
    public void challengesPopupListsEveryChallengeWithItsProgress() throws Exception {
        MainActivity activity = TestSupport.startHome();
        activity.findViewById(R.id.get_coins).performClick();
        TestSupport.latestPopup().getContentView().findViewById(R.id.challenges_block).performClick();

        ListView list = (ListView) TestSupport.latestPopup().getContentView()
                .findViewById(R.id.challenges);
        // The list itself, not only its adapter, has all four on the first open.
        assertEquals(4, list.getCount());
        Challenge daily = (Challenge) list.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.daily_challenge), daily.getName());
        View row = list.getAdapter().getView(0, null, list);
        // The daily challenge is paid on the day's first open, so its bar starts full at 100.
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals("2,000", ((TextView) row.findViewById(R.id.reward)).getText().toString());
    }

    @Test
    public void avatarThemeIsAppliedAndRemembered() throws Exception {
        MainActivity activity = TestSupport.startHome();
        activity.findViewById(R.id.avatar).performClick();
        // The theme choices are found by tag; "red" selects the matching avatar and background
        // drawables.
        TestSupport.latestPopup().getContentView().findViewWithTag("red").performClick();

        // A fresh activity has to show the red theme, which proves the choice was stored, not just
        // applied.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView avatar = (ImageView) again.findViewById(R.id.avatar);
        assertEquals(R.drawable.avatar_red, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.red, shadowOf(again.findViewById(R.id.root_view).getBackground())
                .getCreatedFromResId());
    }

    @Test
    public void userNameIsRememberedAndCheatNamesSetTheWallet() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Wallet wallet = ((Application) activity.getApplication()).getWallet();
        TextView username = (TextView) activity.findViewById(R.id.username);

        username.performClick();
        View popup = TestSupport.latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.edit_username)).setText("Ann");
        popup.findViewById(R.id.ok).performClick();
        assertEquals("Ann", username.getText().toString());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ann", ((TextView) again.findViewById(R.id.username)).getText().toString());

        username.performClick();
        ((EditText) popup.findViewById(R.id.edit_username)).setText("133713371X");
        popup.findViewById(R.id.ok).performClick();
        // This name is replaced by a fixed display name, and the wallet is set to exactly 10000,
        // whatever it held before.
        assertEquals("1337 h4x0r", username.getText().toString());
        assertEquals(10000, wallet.getCoins());
    }

    @Test
    public void coinPackagesPayOnlyWhenBoughtAndVideosOnlyWhenRewarded() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Wallet wallet = ((Application) activity.getApplication()).getWallet();
        int coins = wallet.getCoins();
        activity.findViewById(R.id.get_coins).performClick();
        View popup = TestSupport.latestPopup().getContentView();

        popup.findViewById(R.id.package_tiny).performClick();
        // Without an approved purchase the tiny package pays nothing.
        assertEquals(coins, wallet.getCoins());
        IabHelper.approveNextPurchase();
        popup.findViewById(R.id.package_small).performClick();
        // With the purchase approved, the small package adds 5000 once.
        assertEquals(coins + 5000, wallet.getCoins());

        popup.findViewById(R.id.earn_coins_block).performClick();
        // Opening the video offer pays nothing until a reward is delivered.
        assertEquals(coins + 5000, wallet.getCoins());
        // A screen made and destroyed since (a rotation) leaves no reward listener behind.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        AdColony.deliverReward(300);
        // The 300 reward arrives exactly once, so a destroyed activity left no second listener
        // that would pay it again.
        assertEquals(coins + 5300, wallet.getCoins());
    }

    @Test
    public void aGameAddedToTheListShowsOnTheLastPage() throws Exception {
        MainActivity activity = TestSupport.startHome();
        GameList games = ((Application) activity.getApplication()).getGameList();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // For an existing page, instantiateItem returns the fragment already in the pager, so this
        // reaches the visible last page.
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        GridView grid = (GridView) last.getView().findViewById(R.id.gridview);
        assertEquals(2, grid.getCount());

        games.getGames().add(new Game(new JSONObject().put("id", "extra").put("name", "Extra")));
        // Calling update by hand, as the GameList observer callback would, makes the pages re-read
        // the list.
        activity.update(games, null);
        assertEquals(3, grid.getCount());
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftStartsOnTheLastSlotShowingTheFirstGames() throws Exception {
        // The default locale is saved and restored in finally, so later tests do not run
        // right-to-left.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            MainActivity activity = TestSupport.startHome();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            // With two pages, slot 1 is the last one, and right-to-left starts there.
            assertEquals(1, pager.getCurrentItem());
            Fragment slot = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
            GridView grid = (GridView) slot.getView().findViewById(R.id.gridview);
            // Item 0 of the catalogue is the first tile of the slot shown first.
            assertEquals(((Application) activity.getApplication()).getGameList().getGames().get(0),
                    grid.getAdapter().getItem(0));
            // The lit dot is the rightmost one in the row.
            ViewGroup paginator = (ViewGroup) activity.findViewById(R.id.paginator);
            View lit = null;
            int rightmost = 0;
            for (int i = 0; i < paginator.getChildCount(); i++) {
                View dot = paginator.getChildAt(i);
                if (shadowOf(((ImageView) dot).getDrawable()).getCreatedFromResId()
                        == R.drawable.scroll_on) {
                    lit = dot;
                }
                rightmost = Math.max(rightmost, dot.getLeft());
            }
            // Of all dots, the lit one has the largest left edge.
            assertEquals(rightmost, lit.getLeft());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void randomBonusDrawsStayInTheirRange() {
        Set<Integer> drawn = new HashSet<Integer>();
        for (int i = 0; i < 200; i++) {
            // randInt includes both bounds; over 200 draws, all three of 0, 1 and 2 are expected
            // to appear.
            drawn.add(MainActivity.randInt(0, 2));
        }
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 1, 2)), drawn);
        // Equal bounds must return that one value.
        assertEquals(7, MainActivity.randInt(7, 7));
    }
}
