/*
 * Shows a popup for one game in the grid. It is built on the first click from a locked or unlocked
 * layout and reused after that. The tile's position decides where the pointer arrow sits and
 * whether the popup opens over or under the tile: tiles in the first half of the grid get the top
 * arrow, the rest the bottom arrow, and the column (position mod 3) sets the arrow's horizontal
 * alignment. On every click the action button is rewired from the current state. An unlocked game
 * plays; a locked game the wallet can afford can be bought with coins; a locked, unaffordable,
 * untried game can be tried; otherwise the button is hidden. Buying or trying tells the grid
 * adapter to rebuild that tile.
 */
package com.welrevel.app.listener;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevel.app.R;
import com.welrevel.app.adapter.GameGridAdapter;
import com.welrevel.model.Game;
import com.welrevel.model.GameList;
import com.welrevel.model.GameService;
import com.welrevel.model.Wallet;
import com.welrevel.widget.FontTextView;

import java.text.NumberFormat;

/**
 * When the user clicks on their favourite game a popup
 * window will show to allow them to either play a game
 * they have unlocked or unlock more games with coins.
 * 
 */
public class GameClickListener implements View.OnClickListener {
	private static final String TAG = "GameClickListener";
	/**
	 * Offsets in dp, converted to pixels with the display density when the popup is shown.
	 */
	private final static int TOP_MARGIN_DP = 15;
    private final static int BOTTOM_MARGIN_DP = 50;

    private Context mContext;
    private GameList mGameList;
	private Game mGame;
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private GameService mGameService;
    private LayoutInflater mInflater;
    private GameGridAdapter mGameGrid;
    /**
     * Index of the tile within its page grid; it drives the arrow and placement and is passed back
     * to changedGame.
     */
    private int mPosition;
    private PlayNowClickListener mPlayNowListener;
	private Wallet mWallet;

	public GameClickListener(final Context context,
                             final LayoutInflater inflater,
                             final GameList gameList, 
                             final GameService gameService,
                             final Wallet wallet,
                             final Game game,
                             final GameGridAdapter grid,
                             final int position) {
		mContext = context;
		mInflater = inflater;
		mGameList = gameList;
		mGameService = gameService;
		mWallet = wallet;
		mGame = game;
        mGameGrid = grid;
        mPosition = position;
	}

	@Override
	public void onClick(View v) {
        // Example: with a grid size of 12, half is 6, so positions 0 to 5 count as top tiles and 6
        // to 11 do not.
        boolean topPos = (mPosition + 1) <= (mGameGrid.getGridSize() / 2);
		if (mPopupWindow == null) {
			// The layout is chosen only when the popup is first built; later clicks keep that
			// layout.
			if (mGameList.isUnlocked(mGame)) {
	            mPopupView = mInflater.inflate(R.layout.game_info_unlocked, null);
			} else {
	            mPopupView = mInflater.inflate(R.layout.game_info_locked, null);
	            ((TextView) mPopupView.findViewById(R.id.cost_coins)).setText(NumberFormat.getInstance().format(mGame.getPrice()));
			}
			((FontTextView)mPopupView.findViewById(R.id.title)).setText(mGame.getName());

            // Make description scrollable.
            FontTextView text = ((FontTextView)mPopupView.findViewById(R.id.description));
			text.setText(mGame.getDescription());
            // Lets a long description scroll inside its fixed-size text view.
            text.setMovementMethod(new ScrollingMovementMethod());

            View arrowVisible;
            View arrowInvisible;
            if (topPos) {
                arrowVisible = mPopupView.findViewById(R.id.arrow_top);
                arrowInvisible = mPopupView.findViewById(R.id.arrow_bottom);
            } else {
                arrowVisible = mPopupView.findViewById(R.id.arrow_bottom);
                arrowInvisible = mPopupView.findViewById(R.id.arrow_top);
            }
            // Only one arrow is shown; the other is removed from the layout.
            arrowInvisible.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)arrowVisible.getLayoutParams();
            // Left column.
            if (mPosition % 3 == 0) {
                try {
                    // If the platform's RelativeLayout does not know the start and end rules,
                    // addRule throws ArrayIndexOutOfBoundsException; it is ignored, and the left
                    // rule below still positions the arrow.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                } catch (ArrayIndexOutOfBoundsException ex) {}
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (mPosition % 3 == 1) {
                // Center column.
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                // Right column.
                try {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                } catch (ArrayIndexOutOfBoundsException ex) {}
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            mPopupView.setLayoutParams(lp);
            // Focusable, so the popup takes input while it is shown.
            mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOutsideTouchable(true);
		}

        // The button is set up again on every click, because the lock state, tried state and
        // wallet balance may have changed since the popup was built.
        if (!mGameList.isUnlocked(mGame)) {
            if (mWallet.canAfford(mGame.getPrice())) {
    			((TextView)mPopupView.findViewById(R.id.button_title)).setText(mContext.getResources().getString(R.string.unlock_game));
                // Made visible again, since an earlier click may have hidden it.
                mPopupView.findViewById(R.id.action_button).setVisibility(View.VISIBLE);
                mPopupView.findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If buying game with coins (build message).
				        String message = "You can now play " + mGame.getName() + "!";
                        if (mContext != null) {
                            message = String.format
                                    (mContext.getResources().getString(R.string.game_available), mGame.getName());
                        }
                        // State is checked again at tap time, so a game already unlocked or no
                        // longer affordable is not charged for.
                        if (mGameList != null && !mGameList.isUnlocked(mGame) && mWallet.canAfford(mGame.getPrice())) {
                            mWallet.spendCoins(mGame.getPrice(), message);
                            mGameList.unlock(mGame);
                            // Makes the grid adapter rebuild this tile, which removes the padlock.
                            mGameGrid.changedGame(mPosition);
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }
                    }
                });
    		} else if (!mGameList.isTried(mGame)) {
    			((TextView)mPopupView.findViewById(R.id.button_title)).setText(mContext.getResources().getString(R.string.try_game));
                if (mPlayNowListener == null) {
				    // Created once, with the popup window it may close.
				    mPlayNowListener = new PlayNowClickListener(mContext, mGameService, mGame, mPopupWindow);
                }
                mPopupView.findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mark as tried and play.
                        if (mGameList != null) {
                            // The game is marked as tried and its tile rebuilt before it is
                            // played.
                            mGameList.tryGame(mGame);
                            mGameGrid.changedGame(mPosition);
                            mPlayNowListener.onClick(v);
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }
                    }
                });
    		} else {
                // Locked, not affordable and already tried: no action is offered.
                mPopupView.findViewById(R.id.action_button).setVisibility(View.GONE);
            }
    	} else {
    		if (mPlayNowListener == null) {
				mPlayNowListener = new PlayNowClickListener(mContext, mGameService, mGame, mPopupWindow);
    		}
			// An unlocked game plays straight from the button.
			mPopupView.findViewById(R.id.action_button).setOnClickListener(mPlayNowListener);
    	}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
            // Offset popup relative to the clicked view.
            mPopupView.measure(0, 0);
            float scale = mContext.getResources().getDisplayMetrics().density;
            int margin;
            int height = mPopupView.getMeasuredHeight();
            // showAsDropDown places the popup from the anchor's bottom edge; with density 2 the
            // top tile case shifts it up 30 px, overlapping the tile's lower part.
            if (topPos) {
                margin = Math.round(TOP_MARGIN_DP * scale);
                mPopupWindow.showAsDropDown(v, 0, -margin);
            } else {
                margin = Math.round(BOTTOM_MARGIN_DP * scale);
                // Example: density 2 and height 400 px give margin 100 and offset -500, so the
                // popup's bottom edge ends 100 px above the tile's bottom edge.
                mPopupWindow.showAsDropDown(v, 0, -height - margin);
            }
		}
	}
}
