/*
 * Event that carries the game being played; its creation time comes from Event.
 */
package com.welrevel.model.event;

import com.welrevel.model.Game;

/**
 * Game play event
 */
public class GamePlayEvent extends Event {

    private Game mGame;

    public GamePlayEvent(Game game){
        this.mGame = game;
    }

    public Game getGame(){
        return mGame;
    }
}
