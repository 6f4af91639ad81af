/*
 * Shows one page of games in a grid. It reads the page index, grid size and page count from its
 * arguments, gets the shared game list, game service and wallet from the application object, and
 * hands them to a GameGridAdapter. In right-to-left mode the page index is mirrored, so the
 * pager's first page shows the last slice of games. The adapter exists only after onCreateView, so
 * refresh calls that come earlier do nothing.
 */
package com.welrevel.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welrevel.app.Application;
import com.welrevel.app.R;
import com.welrevel.app.adapter.GameGridAdapter;
import com.welrevel.model.GameList;

/**
 * Individual fragment for each page of games.
 */
public class GameListFragment extends Fragment {
    private static final String TAG = "GameListFragment";
    private int mGameListPosition;
    private GameList mGameList;
    private GameGridAdapter mGameGridAdapter;
    private int mGameGridCount;
    private Application mApp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_game_list, container, false);
        Activity activity = getActivity();
        mApp = (Application) activity.getApplicationContext();
        mGameList = mApp.getGameList();
        mGameListPosition = getArguments().getInt("position");

        if (mApp.isRTL()) {
            // Example: with pageCount 3, pager position 0 becomes slice 2 and position 2 becomes
            // slice 0.
            mGameListPosition = getArguments().getInt("pageCount") - 1 - mGameListPosition;
            Log.d(TAG, "It is RTL, with pos = " + mGameListPosition + " and page count = " + getArguments().getInt("pageCount"));
        } else {
            Log.d(TAG, "It is not RTL");
        }

        // Must match the per-page count the pager used, or the slices would overlap or leave gaps.
        mGameGridCount = getArguments().getInt("gridCount");
        mGameGridAdapter = new GameGridAdapter(getActivity(),
                inflater,
                mGameList,
                mApp.getGameService(),
                mApp.getWallet(),
                mGameListPosition,
                mGameGridCount);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(mGameGridAdapter);
        return rootView;
    }

	/**
	 * Force adapter refresh.
	 */
    public void notifyDataSetChanged() {
        // Null until onCreateView has run.
        if (mGameGridAdapter != null) {
            mGameGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume drops the adapter's cached slice, so changes made to the game list
        // while the page was away are picked up.
        notifyDataSetChanged();
    }
}
