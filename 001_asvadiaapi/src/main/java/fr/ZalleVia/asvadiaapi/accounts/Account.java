/*
 * Holds one player's account values in memory: a numeric ID, the name, coin, elo and crown
 * balances, a map level and a date value. The add and remove methods for coin and crown go through
 * their setters, so the clamp below zero applies to them too.
 */
package fr.ZalleVia.asvadiaapi.accounts;

public class Account {

    private int ID;
    private String name;
    private long coin, elo, crown;
    private int mapLevel;
    private long date;

    public Account(int ID, String name, long coin, long elo, long crown, int mapLevel, long date) {
        this.ID = ID;
        this.name = name;
        this.coin = coin;
        this.elo = elo;
        this.crown = crown;
        this.mapLevel = mapLevel;
        this.date = date;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    // --- > Partie Coin < ---

    public void setCoin(long coin) {
        this.coin = coin;
        // Negative results become 0. A balance of 20 after removeCoin(30) gives -10, which is
        // stored as 0. A sum that overflows to a negative long is also stored as 0.
        if (this.coin < 0) this.coin = 0;
    }

    public void addCoin(long coin) {
        setCoin(this.coin + coin);
    }

    public void removeCoin(long coin) {
        setCoin(this.coin - coin);
    }

    public long getCoin() {
        return coin;
    }

    // --- > Partie Elo < ---

    public void setElo(long elo) {
        // Unlike coin and crown, elo is not clamped and may go negative.
        this.elo = elo;
    }

    public void addElo(long elo) {
        setElo(this.elo + elo);
    }

    public void removeElo(long elo) {
        setElo(this.elo - elo);
    }

    public long getElo() {
        return elo;
    }

    // --- > PArtie Crown < ---
    public long getcrown() {
        return crown;
    }

    public void setCrown(long crown) {
        this.crown = crown;
        if (this.crown < 0) this.crown = 0;
    }

    public void addCrown(long crown) {
        setCrown(this.crown + crown);
    }

    public void removeCrown(long crown) {
        setCrown(this.crown - crown);
    }

    // --- > Partie MapLevel < ---

    public int getMapLevel() {
        return mapLevel;
    }

    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    // --- > Partie déroulement du temps < ---

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
