/*
 * Holds one user's game result: mode, game type, coins earned and score, plus a submited flag that
 * the constructor leaves at 0.
 */
package com.velrotro.mizone.model;

/**
 * A game result kept until the server has taken it (submited = 1).
 */
public class Game {

    /**
     * This is the local row key; the constructor leaves it at 0 until setId is called.
     */
    private int id;
    private int userId;
    private int mode;
    private int gameType;
    private int coin;
    private float score;
    private int submited;

    public Game() {
    }

    public Game(int userId, int mode, int gameType, int coin, float score) {
        this.userId = userId;
        this.mode = mode;
        this.gameType = gameType;
        this.coin = coin;
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubmited(int submited) {
        this.submited = submited;
    }
}
