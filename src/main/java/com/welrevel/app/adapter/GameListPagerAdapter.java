/*
 * Splits the game list into pages of twelve games and creates a GameListFragment for each page,
 * passing its page index, grid size and total page count as arguments. It also keeps a row of dot
 * images in a separate paginator view in step with the selected page. The page count is the game
 * count divided by twelve, rounded up. As the pager's page-change listener it lights the dot for
 * the selected page, mirroring the index in right-to-left mode. notifyDataSetChanged rebuilds the
 * dots and passes the refresh on to every fragment it has created.
 */
package com.welrevel.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevel.app.R;
import com.welrevel.app.fragment.GameListFragment;
import com.welrevel.model.Game;
import com.welrevel.model.GameList;

import java.util.ArrayList;

/**
 * Handles adding/removing view pages (one for each page
 * of games).
 */
public class GameListPagerAdapter extends FragmentStatePagerAdapter implements
        ViewPager.OnPageChangeListener {
    private static final String TAG = "GameListPagerAdapter";

    private GameList mGameList;
    private ViewGroup mPaginator;
    /**
     * Games per page; it is also passed to each fragment as its grid size, so a page and its grid
     * always cover the same slice.
     */
    private static final int GRIDCOUNT = 12;

    // @todo Need to store as <String, Fragment> as position will change.
    private ArrayList<GameListFragment> mFragments = new ArrayList<GameListFragment>();
    /**
     * Index of the highlighted page as last set by paginatorSelect; buildPaginator reads it when
     * it redraws the dots.
     */
    private int mSelected = 0;
    /**
     * When true, the dot at index j stands for page count - 1 - j, so the dots read in mirrored
     * order.
     */
    private boolean mRtl;

    public GameListPagerAdapter(GameList gameList,
                                FragmentManager fm,
                                ViewGroup paginator,
                                final boolean rtl) {
        super(fm);
        mGameList = gameList;
        mPaginator = paginator;
        mRtl = rtl;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager calls this when it needs a fragment for page i; each new fragment is also kept
        // in mFragments so later refreshes reach it.
        Log.d(TAG, "Swipe to " + i);
        // Values go in the argument bundle rather than the constructor, because the fragment reads
        // them back from getArguments in onCreateView.
        Bundle args = new Bundle();
        args.putInt("position", i);
        args.putInt("gridCount", GRIDCOUNT);
        // pageCount lets the fragment mirror its own position in right-to-left mode.
        args.putInt("pageCount", getCount());

        GameListFragment gameListFragment = new GameListFragment();
        gameListFragment.setArguments(args);
        mFragments.add(gameListFragment);
        return gameListFragment;
    }

    public void buildPaginator() {
        // Clears the paginator and adds one dot per page; with no games it stays empty.
        int count = getCount();
        // Load paginator.
        if (mPaginator != null) {
            mPaginator.removeAllViews();
            if (count == 0) {
                return;
            }

            float scale = mPaginator.getContext().getResources().getDisplayMetrics().density;
            // 5 dp in px: density 1.5 gives (int) 7.5 = 7 px.
            int pagerSize = (int) (scale * 5);
            int leftMargin = pagerSize;
            int topMargin = pagerSize;
            int rightMargin = pagerSize;
            int bottomMargin = pagerSize;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Set margins (left, top, right, bottom).
            lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            for (int i = 0; i < count; i++) {
                ImageView pager = new ImageView(mPaginator.getContext());
                // Example: with 3 pages, mSelected 0 and RTL on, dot 2 is lit; with RTL off, dot 0
                // is lit.
                if ((!mRtl && i == mSelected) || (mRtl && i == getCount() - 1 - mSelected)) {
                    pager.setImageResource(R.drawable.scroll_on);
                } else {
                    pager.setImageResource(R.drawable.scroll_off);
                }
                pager.setLayoutParams(lp);
                mPaginator.addView(pager);
            }
        }
    }

    @Override
    public int getCount() {
        // Without a game list there are no pages.
        if (mGameList == null) {
            return 0;
        }
        ArrayList<Game> games = mGameList.getGames();
        int num = games.size();
        // The cast to double avoids integer division; for example 25 games give ceil(2.08) = 3
        // pages, 24 give 2 and 0 give 0.
        return (int) Math.ceil(num / (double) GRIDCOUNT);
    }

    @Override
    public void notifyDataSetChanged() {
        // After the pager has been told, the dots are rebuilt from the current count and each
        // created fragment refreshes its grid adapter.
        super.notifyDataSetChanged();
        // Re-load pagers.
        buildPaginator();
        if (mFragments != null && mFragments.size() > 0) {
            for (GameListFragment gff : mFragments) {
                // Notify data change for each fragment.
                gff.notifyDataSetChanged();
            }
        }
    }

    public void paginatorSelect(final int pos) {
        // Only recolours the existing dots; it does not add or remove any.
        mSelected = pos;
        if (mPaginator != null) {
            for (int j = 0; j < mPaginator.getChildCount(); j++) {
                // A child that is not an ImageView throws ClassCastException, which is logged, and
                // that child is skipped.
                try {
                    ImageView pager = (ImageView) mPaginator.getChildAt(j);

                    // Same mirror rule as buildPaginator, checked against pos instead of the dot
                    // index.
                    if ((!mRtl && pos == j) || (mRtl && pos == getCount() - 1 - j)) {
                        pager.setImageResource(R.drawable.scroll_on);
                    } else {
                        pager.setImageResource(R.drawable.scroll_off);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        Log.d(TAG, "Selected page = " + i);
        // Keeps the dot row in step with swipes.
        paginatorSelect(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
