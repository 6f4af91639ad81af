/*
 * Keeps the server catalogue in memory and shares a bitmap cache for thumbnails. It also tracks,
 * per game, the unlocked and tried flags in shared preferences. initialize must be called first;
 * until its request answers, the list is empty and every lookup finds nothing. Unlocking hands a
 * GameUnlockEvent to the dispatcher, and getUnlockCount counts the stored flags by scanning all
 * preferences.
 */
package com.welrevel.model;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.welrevel.app.AppProperties;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.GameUnlockEvent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The game catalogue loaded from the server. Observers are notified each time a catalogue
 * arrives. Unlocked and tried games are kept in the shared preferences, one key per game.
 */
public class GameList extends Observable {

    private static final String TAG = "GameList";
    /**
     * The preference key is this prefix plus the game id, so game "g1" is stored under
     * "game_unlocked_g1"; getUnlockCount finds unlocked games by this prefix alone.
     */
    private static final String PROP_UNLOCKED = "game_unlocked_";
    private static final String PROP_TRIED = "game_tried_";
    /**
     * LruCache counts entries unless sizeOf is overridden, so this caps the cache at 64 bitmaps,
     * not at 64 bytes or kilobytes.
     */
    private static final int IMAGE_CACHE_SIZE = 64;

    private RequestQueue mQueue;
    private SharedPreferences mPrefs;
    private EventDispatcher mDispatcher;
    /**
     * Starts empty rather than null, so getGames, getGame and updateGame work before the catalogue
     * arrives.
     */
    private ArrayList<Game> mGames = new ArrayList<Game>();
    private ImageLoader mImageLoader;

    public GameList(RequestQueue queue, SharedPreferences prefs, Resources resources,
                    EventDispatcher dispatcher) {
        mQueue = queue;
        mPrefs = prefs;
        mDispatcher = dispatcher;
        // The cache lives as long as this GameList, so thumbnails fetched on one screen are reused
        // on the next.
        mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Adds the observer and asks the server for the catalogue.
     */
    public void initialize(Observer observer) {
        addObserver(observer);
        mQueue.add(new JsonArrayRequest(AppProperties.SERVER_URL + "games",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        ArrayList<Game> games = new ArrayList<Game>();
                        for (int i = 0; i < response.length(); i++) {
                            games.add(new Game(response.optJSONObject(i)));
                        }
                        Log.d(TAG, "Loaded " + games.size() + " games");
                        // The whole list is swapped for a new one, so a list a caller got earlier
                        // from getGames keeps the old entries.
                        mGames = games;
                        // Observable only notifies after setChanged; without it notifyObservers
                        // does nothing. Observers receive no argument and must call getGames
                        // themselves.
                        setChanged();
                        notifyObservers();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure no observer is notified and the previous list, possibly
                        // empty, stays in place.
                        Log.e(TAG, "Loading the games failed", error);
                    }
                }));
    }

    public ArrayList<Game> getGames() {
        return mGames;
    }

    /**
     * A linear scan by id that returns null when the id is absent or the catalogue has not loaded.
     */
    public Game getGame(String id) {
        for (Game game : mGames) {
            if (game.getId().equals(id)) {
                return game;
            }
        }
        return null;
    }

    /**
     * Puts the game in place of the listed game with the same id.
     */
    public void updateGame(Game game) {
        // Every entry with a matching id is replaced. A game whose id is not listed is not added.
        for (int i = 0; i < mGames.size(); i++) {
            if (mGames.get(i).getId().equals(game.getId())) {
                mGames.set(i, game);
            }
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public boolean isUnlocked(Game game) {
        // A game never unlocked has no key and reads as false.
        return mPrefs.getBoolean(PROP_UNLOCKED + game.getId(), false);
    }

    /**
     * The event goes out before the game is recorded, so its listeners count the unlocked games
     * without this one.
     */
    public void unlock(Game game) {
        mDispatcher.trigger(new GameUnlockEvent(game));
        // commit writes synchronously, so isUnlocked and getUnlockCount see the flag as soon as
        // this returns.
        mPrefs.edit().putBoolean(PROP_UNLOCKED + game.getId(), true).commit();
    }

    public boolean isTried(Game game) {
        return mPrefs.getBoolean(PROP_TRIED + game.getId(), false);
    }

    public void tryGame(Game game) {
        mPrefs.edit().putBoolean(PROP_TRIED + game.getId(), true).commit();
    }

    public int getUnlockCount() {
        int count = 0;
        // Only keys with the unlocked prefix and a true value count, so tried flags and unrelated
        // preferences are skipped. With game_unlocked_a=true and game_tried_b=true the count is 1.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(PROP_UNLOCKED) && Boolean.TRUE.equals(entry.getValue())) {
                count++;
            }
        }
        return count;
    }
}
