/*
 * Builds the home screen through TestSupport.startHome and checks the header: coins, default
 * player name, one paginator dot per page. It then lists each page's games with their lock state
 * and counts 14 in all. After the first thumbnail arrives, it draws the window into a bitmap.
 * Native graphics mode makes that drawing real, so the saved picture shows the screen.
 */
package com.welrevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrevel.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.time.Duration;

/**
 * Starts the app as a device would, with the server stand-in running: Application, then
 * MainActivity through create, start and resume. Prints the home screen and saves a picture of it
 * as target/home-screen.png. Run alone with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void homeScreenShowsTheServersGames() throws Exception {
        MainActivity activity = TestSupport.startHome();
        Application app = (Application) activity.getApplication();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        TextView coins = (TextView) activity.findViewById(R.id.coins);
        TextView username = (TextView) activity.findViewById(R.id.username);
        LinearLayout paginator = (LinearLayout) activity.findViewById(R.id.paginator);
        // The day's first open pays the daily challenge.
        assertTrue(app.getWallet().getCoins() >= 2000);
        // NumberFormat uses the default locale, the same grouping the coins view is expected to
        // use.
        assertEquals(NumberFormat.getInstance().format(app.getWallet().getCoins()), coins.getText());
        assertEquals(activity.getString(R.string.player1), username.getText());
        // One dot per page, so two dots for the two pages startHome waited for.
        assertEquals(2, paginator.getChildCount());

        System.out.println("Home screen: " + username.getText() + ", " + coins.getText() + " coins, "
                + pager.getAdapter().getCount() + " pages");
        int shown = 0;
        // Goes over the pager's children rather than its adapter; startHome has already waited
        // until both pages exist as views.
        for (int page = 0; page < pager.getChildCount(); page++) {
            ListAdapter grid = ((GridView) pager.getChildAt(page).findViewById(R.id.gridview)).getAdapter();
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < grid.getCount(); i++) {
                Game game = (Game) grid.getItem(i);
                names.append(i > 0 ? ", " : "").append(game.getName())
                        .append(app.getGameList().isUnlocked(game) ? "" : " (locked)");
            }
            shown += grid.getCount();
            System.out.println("Page " + (page + 1) + ": " + names);
        }
        // The count covers both pages' adapters, so the whole catalogue must be on screen.
        assertEquals(14, shown);

        // Thumbnails are delivered with a delay of their own.
        final GridView firstPage = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
        // Waits until the first tile's image view has a drawable; the tile is child 0 of the grid
        // cell.
        TestSupport.waitFor(() -> firstPage.getChildCount() > 0 && ((ImageView) ((ViewGroup)
                firstPage.getChildAt(0)).getChildAt(0)).getDrawable() != null);
        // A further half second lets the other thumbnails arrive before the picture is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Drawing the decor view paints the whole window, header included, into the bitmap.
        screen.draw(new Canvas(picture));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }
}
