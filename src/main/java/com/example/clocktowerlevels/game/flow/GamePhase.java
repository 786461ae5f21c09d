/*
 * Names the four match phases, from lobby through voting and play to postgame.
 */
package com.example.clocktowerlevels.game.flow;

public enum GamePhase {
    LOBBY, VOTING, PLAYING, POSTGAME
}
