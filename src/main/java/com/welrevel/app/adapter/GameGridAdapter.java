package com.welrevel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.welrevel.app.R;
import com.welrevel.app.listener.GameClickListener;
import com.welrevel.model.Game;
import com.welrevel.model.GameList;
import com.welrevel.model.GameService;
import com.welrevel.model.Wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for one page of the game grid: it shows the slice of the shared game list that starts at
 * mPosition * mGameGridCount.
 */
public class GameGridAdapter extends BaseAdapter {
	private static final String TAG = "GameGridAdapter";
    private LayoutInflater mInflater;
    private GameList mGameList;
    private GameService mGameService;
    private Wallet mWallet;
    private int mPosition = 0;
    private int mGameGridCount;
    private List<Game> mDelta;
    private int mChanged;
    private Context mContext;

    public GameGridAdapter(final Context context,
                           final LayoutInflater inflater,
                           final GameList gameList,
                           final GameService gameService,
                           final Wallet wallet,
                           final int position,
                           final int grid) {
        mGameList = gameList;
        mInflater = inflater;
        mPosition = position;
        mGameGridCount = grid;
        mGameService = gameService;
        mWallet = wallet;
        mContext = context;
    }

    public List<Game> getDelta() {
        if (mDelta == null) {
            // Example: with 12 games per page, page 2 covers indexes 24 up to but not including
            // 36. The end is clamped to the list size, so the last page can be shorter.
            int startPosition = mPosition * mGameGridCount;
            int endPosition = startPosition + mGameGridCount;
            if (endPosition > mGameList.getGames().size()) {
                endPosition = mGameList.getGames().size();
            }
            // A start past the end gives an empty list that is not cached, so the next call
            // computes it again. A start equal to the size gives an empty sub-list, which is
            // cached.
            if (startPosition > mGameList.getGames().size()) {
                return new ArrayList<Game>();
            }
            // subList is a view that stays tied to the backing list, not a copy. This is why every
            // notifyDataSetChanged drops it.
            mDelta = mGameList.getGames().subList(startPosition, endPosition);
        }
        return mDelta;
    }

    public int getGridSize() {
        return mGameGridCount;
    }

    @Override
    public int getCount() {
        return getDelta().size();
    }

    @Override
    public Game getItem(int position) {
        return getDelta().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Forces layout of grid item to reparse (for changed game).
     *
     * @param pos Position of game.
     */
    public void changedGame(final int pos) {
        // Only one at a time..
        mChanged = pos;
        // The redraw rebuilds the view at mChanged instead of recycling it. Only the last position
        // passed in is kept.
        notifyDataSetChanged();
    }

    /**
     * Also clears cache of games since it will
     * probably be out-of-date.
     */
    @Override
    public void notifyDataSetChanged() {
        // Clear internal cache as it might not be valid, before the observers ask for the count.
        mDelta = null;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Game game = getItem(position);

        RelativeLayout ll;
        NetworkImageView nv;

        // A recycled view keeps the padlock overlay it was built with. Lock state therefore only
        // changes when the view is rebuilt here. mChanged stays set until the next changedGame:
        // GridView's measure pass also asks for position 0, and must not use up the rebuild that
        // the layout pass needs.
        if (convertView == null || mChanged == position) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            nv = new NetworkImageView(mContext);
            AbsListView.LayoutParams nLay = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            nv.setLayoutParams(nLay);
            nv.setLayoutParams(params);

            // @todo Make to adjust with size of view instead of fixed 10
            int leftMargin = 10;
            int topMargin = 10;
            int rightMargin = 10;
            int bottomMargin = 10;

            // Adjust based on density of display.
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Example: at density 2.0, a 10 dp margin becomes 20 px.
            leftMargin = Math.round(leftMargin * scale);
            topMargin = Math.round(topMargin * scale);
            rightMargin = Math.round(rightMargin * scale);
            bottomMargin = Math.round(bottomMargin * scale);

            ImageView lock = new ImageView(mContext);
            lock.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);

            AbsListView.LayoutParams lLay = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            lock.setLayoutParams(lLay);
            lock.setImageResource(R.drawable.padlock);
            lock.setLayoutParams(params);

            ll = new RelativeLayout(mContext);
            ll.addView(nv);

            // Locked games get the padlock overlay, and both layers are drawn at 70% opacity.
            if (!mGameList.isUnlocked(game)) {
                ll.addView(lock);
                // Adjust alpha; 0.0 is transparent; 1.0 is opaque.
                nv.setAlpha(.7f);
                lock.setAlpha(.7f);
            }
        } else {
            ll = (RelativeLayout) convertView;
            // Child 0 is the NetworkImageView because it is always added before the padlock.
            nv = (NetworkImageView) ll.getChildAt(0);
        }

        String url = game.getThumbnail();
        // A null thumbnail leaves the current image as it is.
        if (url != null) {
            nv.setImageUrl(url, mGameList.getImageLoader());
        }
        // The listener is replaced on every bind, so a recycled view opens the game now at this
        // position.
        nv.setOnClickListener(new GameClickListener(mContext, mInflater, mGameList, mGameService, mWallet,
                game, this, position));
        return ll;
    }

}
