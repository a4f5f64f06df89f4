/*
 * Keeps a cache of Account objects keyed by name and syncs it with a MySQL table. P must call
 * setDefaultValues and setMySQL before init, which creates the listener instance, empties the
 * cache and loads every row. A joining player's row is loaded, or created with the default values.
 * A quitting player's cached values are written back, and an SQL failure gets the affected player
 * kicked.
 */
package fr.ZalleVia.asvadiaapi.accounts;

import fr.ZalleVia.asvadiaapi.utils.MySQL;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AccountAPI implements Listener{

    public static AccountAPI INSTANCE;

    private static String prefix;

    private static MySQL db;

    /**
     * Keyed by player name. getAllAccounts and getAllKeys return views of this map, not copies.
     */
    private static HashMap<String, Account> accounts;

    private static int defaultCoin, defaultElo;

    public static void init() {
        INSTANCE = new AccountAPI();

        prefix = "[AccountManager] ";

        accounts = new HashMap<>();

        updateAllAccountsFromDb();
    }

    public static Account getAccount(Player player) {
        return accounts.get(player.getName());
    }

    public static Collection<Account> getAllAccounts() {
        return accounts.values();
    }

    public static Collection<String> getAllKeys() {
        return accounts.keySet();
    }

    public static Account getAccount(String playerName) {
        return accounts.get(playerName);
    }

    public static int getDefaultCoin() {
        return defaultCoin;
    }

    public static int getDefaultElo() {
        return defaultElo;
    }

    public static void loadAccountFromDb(Player player) {
        loadAccountFromDb(player.getName());
    }

    public static void loadAccountFromDb(String playerName) {
        // The name is escaped before it goes into the quoted literal, and the callback receives
        // the result set.
        db.query("SELECT * FROM " + MySQL.table + " WHERE name = '" + escape(playerName) + "'", rs -> {
            try {
                if (rs.next()) {

                    // An existing entry is updated in place and keeps its ID, so Account
                    // references already handed out see the new values.
                    if (accounts.containsKey(playerName)) {
                        Account account = accounts.get(playerName);
                        account.setCoin(rs.getLong("coin"));
                        account.setElo(rs.getLong("elo"));
                        account.setCrown(rs.getLong("crown"));
                        account.setMapLevel(rs.getInt("mapLevel"));
                        account.setDate(rs.getLong("date"));
                    } else {
                        accounts.put(playerName, new Account(rs.getInt("#"), playerName, rs.getLong("coin"), rs.getLong("elo"),
                                rs.getLong("crown"), rs.getInt("mapLevel"), rs.getLong("date")));
                    }
                } else {
                    // When there is no row yet, this inserts one with the configured coin and elo,
                    // crown 0, map level 1 and date 0. It then calls this method again to read the
                    // row back, including its # column.
                    db.update("INSERT INTO " + MySQL.table + " (name, coin, elo, crown, mapLevel, date) VALUES ('" + escape(playerName) + "', " + defaultCoin + ", " + defaultElo + ", 0, 1, 0)");
                    loadAccountFromDb(playerName);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // Kicks only if the player is online.
                tryKickPlayerBecauseOfError(playerName);
            }
        });
    }

    public static void loadAccountFromDb(Account account) {
        loadAccountFromDb(account.getName());
    }

    public static void saveAccountToDb(Player player) {
        saveAccountToDb(player.getName());
    }

    public static void saveAccountToDb(String playerName) {
        // Names not in the cache are ignored, so nothing is written for them.
        if (accounts.containsKey(playerName))
            saveAccountToDb(getAccount(playerName));
    }

    public static void saveAccountToDb(Account account) {
        // Rows are matched by name, and the ID is never written.
        db.update("UPDATE " + MySQL.table + " SET coin = " + account.getCoin() + ", elo = " + account.getElo() + ", crown = " +
                account.getcrown() + ", mapLevel = " + account.getMapLevel() + ", date = " + account.getDate() + " WHERE name = '" + escape(account.getName()) + "'");
    }

    public static void updateAllAccountsFromDb() {

        db.query("SELECT * FROM " + MySQL.table, rs -> {
            try {
                if (rs.next()) {
                    do {
                        String key = rs.getString("name");
                        // A cached entry is replaced only when its player is offline, so database
                        // values never overwrite an online player's live balances. Names not yet
                        // cached are added.
                        if (!accounts.containsKey(key) || Bukkit.getPlayer(accounts.get(key).getName()) == null)
                            addAccount(new Account(rs.getInt("#"), key, rs.getLong("coin"), rs.getLong("elo"),
                                    rs.getLong("crown"), rs.getInt("mapLevel"), rs.getLong("date")));
                    } while (rs.next());
                } else {
                    // An empty table is treated as an error, and every online player is kicked.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        tryKickPlayerBecauseOfError(player);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });

    }

    private static void addAccount(Account account) {
        accounts.put(account.getName(), account);
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escape(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first, then quotes, so O'Neil becomes O''Neil. Null stays null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private static void tryKickPlayerBecauseOfError(String playerName) {
        Player player = Bukkit.getPlayer(playerName);
        if (player != null)
            tryKickPlayerBecauseOfError(player);
    }

    private static void tryKickPlayerBecauseOfError(Player player) {
        player.kickPlayer("§cErreur interne ... veuillez réessayer plus tard ou contactez un administrateur");
    }

    /**
     * Runs at HIGHEST priority, after the join handlers of lower priority.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        loadAccountFromDb(player);
    }

    /**
     * Runs at LOWEST priority, before other quit handlers, and writes the cached values back.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onDisconnect(PlayerQuitEvent e) {
        saveAccountToDb(e.getPlayer());
    }

    // --- > Gets ou Sets < ---

    public static void setDefaultValues(int defaultCoin, int defaultElo) {
        // These values go into the INSERT for players who have no row.
        AccountAPI.defaultCoin = defaultCoin;
        AccountAPI.defaultElo = defaultElo;
    }

    public static void setMySQL(MySQL db) {
        AccountAPI.db = db;
    }
}
