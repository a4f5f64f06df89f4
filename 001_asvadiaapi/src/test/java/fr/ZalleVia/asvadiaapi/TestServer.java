package fr.ZalleVia.asvadiaapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Server;

/**
 * Enables the part's P in the stand-in server, as a server loads the plugin, against the tests' own
 * database. The three parts' tests share it.
 */
public class TestServer {

    private static String url;

    /** Makes table Accounts anew in this database from the part's schema.sql. */
    public static void resetTable(String database) throws Exception {
        // sql and query read this static url, so resetTable must run first.
        url = "jdbc:mysql://localhost:3306/" + database;
        sql("DROP TABLE IF EXISTS Accounts");
        // The whole file runs as one statement, so schema.sql must hold a single one unless the
        // driver allows multiple queries.
        sql(new String(TestServer.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Enables P with this config.yml in its data folder. */
    public static Server start(String config) throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        // Must match the name in plugin.yml, from which Server.enable builds the data folder.
        File dataFolder = new File(folder, "plugins/asvadiaapi");
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        Server server = new Server();
        server.enable(TestServer.class.getClassLoader(), folder);
        return server;
    }

    public static void sql(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, "asvadia", "asvadia")) {
            connection.createStatement().execute(sql);
        }
    }

    /** The rows, a line each, their columns joined by commas. */
    public static String query(String sql) throws SQLException {
        StringBuilder rows = new StringBuilder();
        try (Connection connection = DriverManager.getConnection(url, "asvadia", "asvadia");
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    rows.append(i > 1 ? "," : "").append(rs.getString(i));
                rows.append('\n');
            }
        }
        // trim drops the last newline, so one row compares as a plain string such as "Dan,7,-3".
        return rows.toString().trim();
    }

    /** What the action prints on the console. */
    public static String console(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so a throwing action leaves System.out uncaptured.
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
