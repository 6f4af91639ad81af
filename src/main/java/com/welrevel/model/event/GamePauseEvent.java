/*
 * Event that carries the game being paused, as passed to its constructor.
 */
package com.welrevel.model.event;

import com.welrevel.model.Game;

public class GamePauseEvent extends Event{

    private Game mGame;

    public GamePauseEvent(Game game) {
        this.mGame = game;
    }

    public Game getGame() {
        return mGame;
    }
}
