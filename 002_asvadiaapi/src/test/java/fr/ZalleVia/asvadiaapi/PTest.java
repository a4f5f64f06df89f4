/*
 * Tests a plugin whose config uses flat mysql_ keys and whose Accounts table holds only id, name,
 * coin and elo. A join either creates the row with the configured defaults or loads the existing
 * one, and logs both steps. Quit writes coin and elo back. A database that cannot be reached kicks
 * the joining player.
 */
package fr.ZalleVia.asvadiaapi;

import static fr.ZalleVia.asvadiaapi.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.ZalleVia.asvadiaapi.accounts.Account;
import fr.ZalleVia.asvadiaapi.accounts.AccountAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PTest {

    /**
     * Flat keys such as mysql_port are single-segment paths to getString and getInt.
     */
    static final String CONFIG = "defaultCoin: 250\ndefaultElo: 1200\nmysql_hostname: localhost\nmysql_port: 3306\n"
            + "mysql_database: asvadia002_test\nmysql_user: asvadia\nmysql_password: asvadia\n";

    @BeforeEach
    void newTable() throws Exception {
        resetTable("asvadia002_test");
    }

    @Test
    void joinOfANewPlayerInsertsTheDefaults() throws Exception {
        Server server = start(CONFIG);
        String console = console(() -> server.join("Carol"));
        // One join of a new name must print both lines, the creation and then the hook.
        assertTrue(console.contains("[AccountManager] Account of Carol successfully created !"), console);
        assertTrue(console.contains("[AccountManager] Account of Carol successfully hooked !"), console);
        // SELECT * returns four columns, and the table gives the first row id 1.
        assertEquals("1,Carol,250,1200", query("SELECT * FROM Accounts"));
        Account account = AccountAPI.getAccount("Carol");
        assertArrayEquals(new int[] {1, 250, 1200}, new int[] {account.getID(), account.getCoin(), account.getElo()});
        assertEquals(250, AccountAPI.getDefaultCoin());
    }

    @Test
    void joinOfAKnownPlayerLoadsCoinAndElo() throws Exception {
        sql("INSERT INTO Accounts VALUES (5, 'Carol', 7, -8)");
        start(CONFIG).join("Carol");
        Account account = AccountAPI.getAccount("Carol");
        assertArrayEquals(new int[] {5, 7, -8}, new int[] {account.getID(), account.getCoin(), account.getElo()});
    }

    @Test
    void quitWritesCoinAndElo() throws Exception {
        Server server = start(CONFIG);
        server.join("Carol");
        AccountAPI.getAccount("Carol").removeCoin(300);
        AccountAPI.getAccount("Carol").addElo(5);
        server.quit("Carol");
        // 250 - 300 gives -50, so coin is not floored at zero here, and elo goes from 1200 + 5 to
        // 1205.
        assertEquals("Carol,-50,1205", query("SELECT name, coin, elo FROM Accounts"));
    }

    @Test
    void nameWithQuoteAndBackslashIsStoredAndFoundAgain() throws Exception {
        start(CONFIG).join("O'Ne\\il");
        assertEquals("O'Ne\\il,250", query("SELECT name, coin FROM Accounts"));
        assertEquals(250, AccountAPI.getAccount("O'Ne\\il").getCoin());
    }

    @Test
    void databaseThatDoesNotAnswerKicksThePlayer() throws Exception {
        // Swapping the port makes the connection fail, so the join must kick with the database
        // message and leave the player offline.
        Server server = start(CONFIG.replace("3306", "1"));
        String console = console(() -> server.join("Carol"));
        assertTrue(console.contains("Carol was kicked: §cLa database du serveur ne répond pas"), console);
        assertNull(Bukkit.getPlayer("Carol"));
    }
}
