package com.welrevel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welrevel.model.Game;
import com.welrevel.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Host side of the tests: the server stand-in on this machine, at the address AppProperties
 * names, and a wait that lets Volley's answers reach the main looper.
 */
public final class TestSupport {

    private static boolean sServerStarted = false;

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        if (!sServerStarted) {
            try {
                new GameServer(new File("stubs/server")).start(8080);
            } catch (BindException alreadyServing) {
                // Another sandbox of this run started it.
            }
            sServerStarted = true;
        }
    }

    /**
     * Starts the app as a device does, with the server stand-in running, and waits until both
     * pages of the catalogue are in the pager.
     */
    public static MainActivity startHome() throws Exception {
        startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        return activity;
    }

    /**
     * The tile of the game at this index of the catalogue: the view its click listener is on.
     */
    public static View tile(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Game game = ((Application) activity.getApplication()).getGameList().getGames().get(index);
        for (int page = 0; page < pager.getChildCount(); page++) {
            GridView grid = (GridView) pager.getChildAt(page).findViewById(R.id.gridview);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getAdapter().getItem(i) == game) {
                    return ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
                }
            }
        }
        throw new AssertionError("No tile for " + game);
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
