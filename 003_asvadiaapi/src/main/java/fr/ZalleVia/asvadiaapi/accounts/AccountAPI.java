/*
 * Keeps an in-memory map of player accounts keyed by name and kept in step with an Accounts table
 * through a shared static MySQL handle. Call setMySQL and setDefaultValues before init, which
 * creates the listener instance and the map and loads every row. On join, a row with the defaults
 * is inserted for a name that is not in the map, then the account is reloaded. On quit, it is
 * written back. A lookup that finds no row kicks the affected online player.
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

public class AccountAPI implements Listener {

	
	public static AccountAPI INSTANCE;
	
	private static String prefix;
	private static MySQL db;
	
	/**
	 * Keyed by exact player name and shared by every static method and the listener. It is null
	 * until init runs.
	 */
	private static HashMap<String, Account> accounts;
	
	private static int defaultCoin;
	private static int defaultElo;
	
	public static void init() {
		INSTANCE = new AccountAPI();
		prefix = "[AccountManager] ";
		accounts = new HashMap<String, Account>();
		
		updateAllAccountsFromDb();
	}

	public static Account getAccount(Player p) {
		return accounts.get(p.getName());
	}
	
	public static Collection<Account> getAllAccounts(){
		return accounts.values();
	}
	
	public static Collection<String> getAllKeys(){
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
	
	public static void loadAccountFromDb(Player p) {
		loadAccountFromDb(p.getName());
	}
	
	public static void loadAccountFromDb(String playerName) {
		// An existing Account is updated in place, so references held elsewhere see the new
		// values. If there is no row, the player is kicked when online.
		db.query("SELECT * FROM Accounts WHERE name = '" + escape(playerName) + "'", rs -> {
			try {
				if(!rs.next()) {
					tryKickPlayerBecauseOfError(playerName);
				} else {
					if(accounts.containsKey(playerName)) {
						Account account = accounts.get(playerName);
						account.setCoin(rs.getInt("coin"));
						account.setElo(rs.getInt("elo"));
					} else {
						accounts.put(playerName, new Account(rs.getInt("#"), rs.getString("name"), rs.getInt("coin"), rs.getInt("elo")));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Refreshes the given object directly. It is neither looked up in nor added to the map.
	 */
	public static void loadAccountFromDb(Account account) {
		db.query("SELECT * FROM Accounts WHERE name = '" + escape(account.getName()) + "'", rs -> {
			try {
				if(!rs.next()) {
					tryKickPlayerBecauseOfError(account.getName());
				} else {
					account.setCoin(rs.getInt("coin"));
					account.setElo(rs.getInt("elo"));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}
	
	public static void saveAccountToDb(Player p) {
		saveAccountToDb(p.getName());
	}
	
	/**
	 * An unknown name is ignored, so nothing is written for a player without a loaded account.
	 */
	public static void saveAccountToDb(String playerName) {
		if(accounts.containsKey(playerName)) {
			saveAccountToDb(getAccount(playerName));
		}
	}
	
	public static void saveAccountToDb(Account account) {
		// Only coin and elo are written. The name only selects the row, so a name with no row
		// changes nothing.
		db.update("UPDATE Accounts SET coin = " + account.getCoin() + ", elo = " + account.getElo() + " WHERE name = '" + escape(account.getName()) + "'");
	}
	
	public static void updateAllAccountsFromDb() {
		// An empty table kicks every online player. Otherwise, each row updates its account in
		// place or adds a new one, and map entries with no row are left untouched.
		db.query("SELECT * FROM Accounts", rs -> {
			try {
				if(!rs.next()) {
					for(Player p : Bukkit.getOnlinePlayers()) {
						tryKickPlayerBecauseOfError(p);
					}
				} else do {
					String name = rs.getString("name");
					if(accounts.containsKey(name)) {
						Account account = accounts.get(name);
						account.setCoin(rs.getInt("coin"));
						account.setElo(rs.getInt("elo"));
					} else {
						addAccount(new Account(rs.getInt("#"), name, rs.getInt("coin"), rs.getInt("elo")));
					}
				} while(rs.next());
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
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private static void tryKickPlayerBecauseOfError(String playerName) {
		Player p = Bukkit.getPlayer(playerName);
		if(p != null) {
			tryKickPlayerBecauseOfError(p);
		}
	}
	
	private static void tryKickPlayerBecauseOfError(Player p) {
		p.kickPlayer("§cErreur interne ... veuillez réessayer plus tard ou contactez un administrateur");
	}
	
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String playerName = p.getName();
		// A name absent from the map gets a new row with the configured defaults. The load that
		// follows then adds or refreshes the map entry.
		if(!accounts.containsKey(playerName)) { // Pas de compte
			db.update("INSERT INTO Accounts (name, coin, elo) VALUES ('" + escape(playerName) + "', " + defaultCoin + ", " + defaultElo + ")");
		} 
		loadAccountFromDb(p);
	}
	
	/**
	 * Writes the cached values back. The map entry is not removed, so it stays for a later join.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	private void onDisconnect (PlayerQuitEvent e) {
		saveAccountToDb(e.getPlayer());
	}
	
	public static void setDefaultValues(int defaultCoin, int defaultElo) {
		AccountAPI.defaultCoin = defaultCoin;
		AccountAPI.defaultElo = defaultElo;
	}
	
	public static void setMySQL(MySQL db) {
		AccountAPI.db = db;
	}
}
