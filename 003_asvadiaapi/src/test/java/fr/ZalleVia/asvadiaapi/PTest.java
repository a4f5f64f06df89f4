/*
 * Tests a plugin with flat mysql_ keys and a table of id, name, coin and elo. Enable caches every
 * row, and a join of a known name reuses that row instead of inserting one. Quit and the API's
 * save write coin and elo, while load reads them back from the table. A player whose row has
 * vanished is kicked, alone or during a full refresh.
 */
package fr.ZalleVia.asvadiaapi;

import static fr.ZalleVia.asvadiaapi.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.ZalleVia.asvadiaapi.accounts.Account;
import fr.ZalleVia.asvadiaapi.accounts.AccountAPI;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PTest {

	/**
	 * Flat keys such as mysql_port are read as single-segment paths.
	 */
	static final String CONFIG = "defaultCoin: 250\ndefaultElo: 1200\nmysql_hostname: localhost\nmysql_port: 3306\n"
			+ "mysql_database: asvadia003_test\nmysql_user: asvadia\nmysql_password: asvadia\n";

	@BeforeEach
	void newTable() throws Exception {
		resetTable("asvadia003_test");
	}

	@Test
	void enableLoadsEveryRow() throws Exception {
		sql("INSERT INTO Accounts (name, coin, elo) VALUES ('Dan', 1, 2), ('Eve', 3, 4), ('Fay', 5, 6)");
		Server server = start(CONFIG);
		assertEquals(Set.of("Dan", "Eve", "Fay"), Set.copyOf(AccountAPI.getAllKeys()));
		assertEquals(3, AccountAPI.getAllAccounts().size());
		server.join("Fay");
		// Fay was cached at enable, so her join adds no row and the count stays 3; elo 6 comes
		// from her row.
		assertEquals("3", query("SELECT COUNT(*) FROM Accounts"));
		assertEquals(6, AccountAPI.getAccount("Fay").getElo());
	}

	@Test
	void joinOfANewPlayerInsertsTheDefaults() throws Exception {
		start(CONFIG).join("Dan");
		assertEquals("1,Dan,250,1200", query("SELECT * FROM Accounts"));
		Account account = AccountAPI.getAccount("Dan");
		assertArrayEquals(new int[] {1, 250, 1200}, new int[] {account.getID(), account.getCoin(), account.getElo()});
	}

	@Test
	void quitWritesCoinAndElo() throws Exception {
		Server server = start(CONFIG);
		server.join("Dan");
		AccountAPI.getAccount("Dan").setCoin(7);
		AccountAPI.getAccount("Dan").setElo(-3);
		server.quit("Dan");
		assertEquals("Dan,7,-3", query("SELECT name, coin, elo FROM Accounts"));
	}

	@Test
	void loadAndSaveThroughTheApi() throws Exception {
		start(CONFIG).join("Dan");
		Account account = AccountAPI.getAccount("Dan");
		// The direct update goes behind the cache, so only a load that reads the table yields 42.
		sql("UPDATE Accounts SET coin = 42");
		AccountAPI.loadAccountFromDb(account);
		assertEquals(42, account.getCoin());
		account.addElo(8);
		AccountAPI.saveAccountToDb("Dan");
		// Coin 42 from the load and elo 1200 + 8 = 1208 are both written by the save by name.
		assertEquals("42,1208", query("SELECT coin, elo FROM Accounts"));
	}

	@Test
	void nameWithQuoteAndBackslashIsStoredAndFoundAgain() throws Exception {
		Server server = start(CONFIG);
		server.join("O'Ne\\il");
		server.quit("O'Ne\\il");
		// The coin changes after the quit, so the expected 9 shows the second join reads the table
		// again.
		sql("UPDATE Accounts SET coin = 9");
		server.join("O'Ne\\il");
		assertEquals("O'Ne\\il,9", query("SELECT name, coin FROM Accounts"));
		assertEquals(9, AccountAPI.getAccount("O'Ne\\il").getCoin());
	}

	@Test
	void missingRowKicksTheOnlinePlayer() throws Exception {
		start(CONFIG).join("Dan");
		// The row is deleted under an online player, so loading by name must kick with "§cErreur
		// interne" and take the player off the online map.
		sql("DELETE FROM Accounts");
		String console = console(() -> AccountAPI.loadAccountFromDb("Dan"));
		assertTrue(console.contains("Dan was kicked: §cErreur interne"), console);
		assertNull(Bukkit.getPlayer("Dan"));
	}

	@Test
	void emptyTableKicksEveryOnlinePlayer() throws Exception {
		Server server = start(CONFIG);
		server.join("Dan");
		server.join("Eve");
		sql("DELETE FROM Accounts");
		// Every online player lacks a row, so the refresh kicks each one; only the last kick
		// message is checked, plus the empty online list.
		String console = console(AccountAPI::updateAllAccountsFromDb);
		assertTrue(console.contains("Eve was kicked: §cErreur interne"), console);
		assertTrue(Bukkit.getOnlinePlayers().isEmpty());
	}
}
