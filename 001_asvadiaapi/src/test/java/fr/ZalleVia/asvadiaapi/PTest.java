/*
 * Tests that enabling the plugin against a freshly built Accounts table caches every row and reads
 * its defaults and database settings from a nested config, and that joins, quits, stop and the
 * AccountAPI save, load and refresh calls keep the cached Account objects and the table in step.
 * Each test rebuilds the table, creates its own Server through start, which Bukkit then points to,
 * and drives it with join and quit. It checks the table through query, which renders each row as
 * comma-joined columns. Failures are checked through the console line that a kicked player prints.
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
     * The mysql settings sit nested under one key, so they are reached by dotted paths such as
     * mysql.port; 250 and 1200 are the coin and elo a new row must carry.
     */
    static final String CONFIG = "defaultCoin: 250\ndefaultElo: 1200\nmysql:\n  hostname: localhost\n  port: 3306\n"
            + "  database: asvadia001_test\n  user: asvadia\n  password: asvadia\n";
    /**
     * Leaves out the id column, so expected strings such as "Alice,10,-5,2,3,4" do not depend on
     * the key the table assigns.
     */
    static final String ROWS = "SELECT name, coin, elo, crown, mapLevel, date FROM Accounts";

    @BeforeEach
    void newTable() throws Exception {
        resetTable("asvadia001_test");
    }

    /**
     * Gives every stored field a value other than its default, with elo negative, so a round trip
     * through the table shows whether each column is written back.
     */
    private static void change(Account account) {
        account.setCoin(10);
        account.setElo(-5);
        account.setCrown(2);
        account.setMapLevel(3);
        account.setDate(4);
    }

    @Test
    void enableLoadsEveryRowAndReadsTheNestedConfig() throws Exception {
        sql("INSERT INTO Accounts (name, coin, elo, crown, mapLevel, date) VALUES ('Ann', 1, 2, 3, 4, 5), ('Ben', 6, 7, 8, 9, 10)");
        // The rows exist before start, so they must already be cached after onEnable, with no
        // join.
        start(CONFIG);
        assertEquals(Set.of("Ann", "Ben"), Set.copyOf(AccountAPI.getAllKeys()));
        assertEquals(2, AccountAPI.getAllAccounts().size());
        assertEquals(250, AccountAPI.getDefaultCoin());
        assertEquals(1200, AccountAPI.getDefaultElo());
    }

    @Test
    void joinOfANewPlayerInsertsTheDefaults() throws Exception {
        start(CONFIG).join("Alice");
        // A new name gets coin and elo from the config, then crown 0, mapLevel 1 and date 0.
        assertEquals("Alice,250,1200,0,1,0", query(ROWS));
        assertEquals(250, AccountAPI.getAccount("Alice").getCoin());
    }

    @Test
    void joinOfAKnownPlayerLoadsItsRow() throws Exception {
        Server server = start(CONFIG);
        // The row is inserted after enable, so its values can only reach the cache when the join
        // reads the table.
        sql("INSERT INTO Accounts VALUES (7, 'Alice', 1, -2, 3, 4, 5)");
        server.join("Alice");
        Account account = AccountAPI.getAccount("Alice");
        assertArrayEquals(new long[] {7, 1, -2, 3, 4, 5}, new long[] {account.getID(), account.getCoin(),
                account.getElo(), account.getcrown(), account.getMapLevel(), account.getDate()});
    }

    @Test
    void quitWritesTheAccountBack() throws Exception {
        Server server = start(CONFIG);
        server.join("Alice");
        change(AccountAPI.getAccount("Alice"));
        server.quit("Alice");
        assertEquals("Alice,10,-5,2,3,4", query(ROWS));
    }

    @Test
    void disableWritesOnlinePlayers() throws Exception {
        Server server = start(CONFIG);
        server.join("Alice");
        change(AccountAPI.getAccount("Alice"));
        // Server.stop only calls onDisable and fires no quit event, so the row proves onDisable
        // itself saves players still online.
        server.stop();
        assertEquals("Alice,10,-5,2,3,4", query(ROWS));
    }

    @Test
    void saveAndLoadByNameAndByAccount() throws Exception {
        start(CONFIG).join("Alice");
        Account account = AccountAPI.getAccount("Alice");
        change(account);
        AccountAPI.saveAccountToDb("Alice");
        // Each direct UPDATE changes one column behind the cache, so the next load shows whether
        // it really reads the table.
        sql("UPDATE Accounts SET coin = 20");
        AccountAPI.loadAccountFromDb(account);
        assertEquals(20, account.getCoin());
        account.setCrown(8);
        AccountAPI.saveAccountToDb(account);
        sql("UPDATE Accounts SET elo = 30");
        AccountAPI.loadAccountFromDb("Alice");
        // Loading by name must refresh the cached object in place, not replace it.
        assertSame(account, AccountAPI.getAccount("Alice"));
        // Coin 20 and elo 30 come from the direct updates, crown 8 from the save by account, and
        // mapLevel 3 and date 4 from change.
        assertEquals("Alice,20,30,8,3,4", query(ROWS));
        assertEquals(30, account.getElo());
    }

    @Test
    void nameWithQuoteAndBackslashIsStoredAndFoundAgain() throws Exception {
        Server server = start(CONFIG);
        // A quote and a backslash both have meaning in MySQL string literals. The single expected
        // row shows the name is stored exactly and found again on the second join, not inserted
        // twice.
        server.join("O'Ne\\il");
        AccountAPI.getAccount("O'Ne\\il").setCoin(5);
        server.quit("O'Ne\\il");
        server.join("O'Ne\\il");
        assertEquals("O'Ne\\il,5,1200,0,1,0", query(ROWS));
        assertEquals(5, AccountAPI.getAccount("O'Ne\\il").getCoin());
    }

    @Test
    void coinAndCrownStopAtZeroWhileEloGoesNegative() {
        Account account = new Account(1, "Alice", 30, 0, 30, 1, 0);
        // Coin and crown start at 30 and elo at 0, so removing 50 floors the first two at 0 while
        // elo reaches -50.
        account.removeCoin(50);
        account.removeCrown(50);
        account.removeElo(50);
        assertArrayEquals(new long[] {0, 0, -50}, new long[] {account.getCoin(), account.getcrown(), account.getElo()});
        // A negative add and a negative set are floored at zero too, not only removals.
        account.addCoin(-1);
        account.setCrown(-1);
        assertArrayEquals(new long[] {0, 0}, new long[] {account.getCoin(), account.getcrown()});
    }

    @Test
    void updateAllKeepsOnlinePlayersAndRefreshesTheOthers() throws Exception {
        Server server = start(CONFIG);
        server.join("Alice");
        server.join("Bob");
        // Bob's account stays cached after the quit, but he is offline. The refresh must reload
        // Bob's 99 and keep Alice's unsaved coin of 1.
        server.quit("Bob");
        AccountAPI.getAccount("Alice").setCoin(1);
        sql("UPDATE Accounts SET coin = 99");
        AccountAPI.updateAllAccountsFromDb();
        assertEquals(1, AccountAPI.getAccount("Alice").getCoin());
        assertEquals(99, AccountAPI.getAccount("Bob").getCoin());
    }

    @Test
    void emptyTableKicksEveryOnlinePlayer() throws Exception {
        Server server = start(CONFIG);
        server.join("Alice");
        server.join("Bob");
        sql("DELETE FROM Accounts");
        // With no rows, each online player's refresh fails and kickPlayer fires a quit, so nobody
        // is left online.
        String console = console(AccountAPI::updateAllAccountsFromDb);
        assertTrue(Bukkit.getOnlinePlayers().isEmpty());
        assertTrue(console.contains("Bob was kicked: §cErreur interne"), console);
    }

    @Test
    void rowThatFailsToReadKicksThePlayer() throws Exception {
        Server server = start(CONFIG);
        // Coin becomes text holding 'x', so reading it as a number fails, and the join must kick
        // with "§cErreur interne".
        sql("ALTER TABLE Accounts MODIFY coin VARCHAR(9)");
        sql("INSERT INTO Accounts VALUES (1, 'Alice', 'x', 0, 0, 1, 0)");
        String console = console(() -> server.join("Alice"));
        assertTrue(console.contains("Alice was kicked: §cErreur interne"), console);
        assertNull(Bukkit.getPlayer("Alice"));
    }
}
