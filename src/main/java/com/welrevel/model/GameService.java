/*
 * Fetches the full entry for one game and swaps it into the shared GameList. It then passes the
 * result to whoever is observing. Callers add an observer and then call asyncFetchGame, and the
 * observer has to check whether it got a Game or a VolleyError.
 */
package com.welrevel.model;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrevel.app.AppProperties;

import org.json.JSONObject;

import java.util.Observable;

/**
 * Fetches one game from the server before it is played. Observers get the fetched Game, or the
 * VolleyError when the fetch failed; each answer goes to the observers added before it, once.
 */
public class GameService extends Observable {

    private static final String TAG = "GameService";

    private RequestQueue mQueue;
    private GameList mGameList;

    public GameService(RequestQueue queue, SharedPreferences prefs, GameList gameList,
                       Resources resources) {
        mQueue = queue;
        mGameList = gameList;
    }

    public void asyncFetchGame(Game game) {
        // Uri.encode escapes the id, so an id containing "/" or a space stays a single path
        // segment.
        String url = AppProperties.SERVER_URL + "games/" + Uri.encode(game.getId());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Game fetched = new Game(response);
                        // The catalogue entry is replaced before observers run, so a lookup
                        // through GameList inside an observer already returns the fetched copy.
                        mGameList.updateGame(fetched);
                        answer(fetched);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Fetching the game failed", error);
                        answer(error);
                    }
                }));
    }

    private void answer(Object data) {
        setChanged();
        notifyObservers(data);
        // Removing every observer after each answer makes them one-shot, so a caller must add its
        // observer again before the next fetch.
        deleteObservers();
    }
}
