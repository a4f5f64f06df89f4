/*
 * Holds one player's ID, name, coin and elo in memory. Every change to coin or elo goes through
 * its setter, which also raises the change flag.
 */
package fr.ZalleVia.asvadiaapi.accounts;

public class Account {

    /**
     * This class is here to store and manage a player account
     */

    private boolean hasChange;

    private int ID;
    private String name;
    private int coin;
    private int elo;

    public Account(int ID, String name, int coin, int elo) {
        this.ID = ID;
        this.name = name;
        this.coin = coin;
        this.elo = elo;
        // A freshly built account counts as unchanged until a setter runs.
        hasChange = false;
    }

    //Getters
    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    //Coin's getters & setters
    public void setCoin(int coin) {
        this.coin = coin;
        hasChange = true;
    }

    public void addCoin(int coin) {
        // Goes through setCoin so the change flag is raised. Nothing checks bounds, so a balance
        // can go negative or wrap past the int range.
        setCoin(this.coin + coin);
    }

    public void removeCoin(int coin) {
        setCoin(this.coin - coin);
    }

    public int getCoin() {
        return coin;
    }

    //Elo's getter & setter
    public void setElo(int elo) {
        this.elo = elo;
        hasChange = true;
    }

    public void addElo(int elo) {
        setElo(this.elo + elo);
    }

    public void removeElo(int elo) {
        setElo(this.elo - elo);
    }

    public int getElo() {
        return elo;
    }
}
