package fr.ZalleVia.asvadiaapi.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

/**
 * Runs SQL synchronously on one MySQL database, a connection for each call, so callers can read
 * the cache right after the call.
 */
public class MySQL {

    public static String table = "Accounts";

    private final String url, user, password;

    public MySQL(String hostname, int port, String database, String user, String password) {
        this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
    }

    /**
     * Hands the query's result set to the consumer, then closes it; on an SQLException the stack
     * trace is printed and the consumer is not called.
     */
    public void query(String sql, Consumer<ResultSet> consumer) {
        // Each call opens and closes its own connection; none is kept between calls.
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            // The result set closes as soon as accept returns, so the consumer must read every row
            // there and keep no reference to it.
            consumer.accept(rs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(String sql) {
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            // A failure is only printed, so the caller cannot tell whether any row changed.
            e.printStackTrace();
        }
    }
}
