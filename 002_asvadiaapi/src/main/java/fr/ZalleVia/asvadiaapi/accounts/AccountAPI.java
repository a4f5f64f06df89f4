/*
 * Keeps a static in-memory registry of accounts keyed by player name and syncs it with the
 * Accounts table. On join it loads the player's row, or creates one with the configured defaults
 * if none exists. It kicks the player if no account ends up cached. On quit it writes coin and elo
 * back. init, setDefaultValues and setMySQL must all run before any player event reaches the
 * handlers.
 */
package fr.ZalleVia.asvadiaapi.accounts;

import fr.ZalleVia.asvadiaapi.utils.MySQL;

import java.sql.SQLException;
import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AccountAPI implements Listener {

        private static String prefix;

        private static MySQL db;
        /**
         * Keyed by player name, so lookups by Player and by name share the same entries.
         */
        private static HashMap<String, Account> accounts;
        private static int defaultCoin;
        private static int defaultElo;

        public static void init() {
            prefix = "[AccountManager] ";
            accounts = new HashMap<>();
        }

        public static Account getAccount(Player player) {
            return accounts.get(player.getName());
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

        //Private methods
        private static void addAccount(Account account) {
            // A second account with the same name replaces the first.
            accounts.put(account.getName(), account);
        }

        //Escapes a value for use inside a quoted SQL string literal
        private static String escape(String value) {
            // Backslashes are doubled before quotes, so the characters added here are not escaped
            // again; O'Neil becomes O''Neil.
            return value.replace("\\", "\\\\").replace("'", "''");
        }

        @EventHandler(priority = EventPriority.HIGHEST)
        private void onJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            String playerName = player.getName();
            System.out.println(prefix + "trying to hook account of " + playerName + " ..." );

            // Allows at most two queries, because the loop runs with nbrTry at 1 and 2 and stops
            // at 3. For a new player the first pass only inserts the row, so the second pass
            // selects and caches it, provided the callback runs before query returns.
            int nbrTry = 1;
            while (!accounts.containsKey(playerName) && nbrTry < 3) {
                nbrTry++;

                db.query("SELECT * FROM Accounts WHERE name = '" + escape(playerName) + "'", rs -> {

                    try {
                        if (rs.next()) {
                            addAccount(new Account(rs.getInt("ID"),rs.getString("name"), rs.getInt("coin"), rs.getInt("elo")));
                            System.out.println(prefix + "Account of " + playerName + " successfully hooked !");

                        } else {
                            System.out.println(prefix + "Creating account of " + playerName + " ...");

                            db.update("INSERT INTO Accounts (name, coin, elo) VALUES ('"+escape(playerName)+"', "+defaultCoin+", "+defaultElo+")");

                            System.out.println(prefix + "Account of " + playerName + " successfully created !");
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                );
            }

            // If the account is still uncached after both passes, neither query produced a row, so
            // the player is refused.
            if (!accounts.containsKey(playerName))
                player.kickPlayer("§cLa database du serveur ne répond pas .. veuillez rééssayer plus tard ...");
        }

        @EventHandler(priority = EventPriority.LOWEST)
        private void onDisconnect(PlayerQuitEvent event) {
            String playerName = event.getPlayer().getName();
            Account account = getAccount(playerName);
            // A player whose account never loaded has nothing to save.
            if (account == null)
                return;

            //Save needed informations
            db.update("UPDATE Accounts SET coin = " + account.getCoin() + ", elo = " + account.getElo() + " WHERE name = '" + escape(account.getName()) + "'");
        }


        //Configuration methods
    public static void setDefaultValues(int defaultCoin, int defaultElo) {
        AccountAPI.defaultCoin = defaultCoin;
        AccountAPI.defaultElo = defaultElo;
    }

    public static void setMySQL(MySQL db) {
            AccountAPI.db = db;
    }
}
