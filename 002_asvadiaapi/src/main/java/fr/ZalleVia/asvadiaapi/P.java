/*
 * Plugin entry point that runs when the server enables it. It publishes itself through a static
 * field and prepares the account registry. It then loads default coin and elo and the database
 * connection settings from the config, and registers the join and quit listener.
 */
package fr.ZalleVia.asvadiaapi;

import fr.ZalleVia.asvadiaapi.accounts.AccountAPI;
import fr.ZalleVia.asvadiaapi.utils.MySQL;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class P extends JavaPlugin {

    public static P INSTANCE;

    @Override
    public void onEnable() {
        INSTANCE = this;

        // This must run before the listener is registered, because the handlers read the registry
        // map it creates.
        AccountAPI.init();

        getConfigAndInit();
        getServer().getPluginManager().registerEvents(new AccountAPI(), this);
    }

    private void getConfigAndInit() {
        // Writes the bundled config to disk only if no config file exists yet, so the keys read
        // below come from it.
        saveDefaultConfig();
        FileConfiguration configuration = getConfig();


        AccountAPI.setDefaultValues(configuration.getInt("defaultCoin"), configuration.getInt("defaultElo"));
        AccountAPI.setMySQL(new MySQL(configuration.getString("mysql_hostname"), configuration.getInt("mysql_port"), configuration.getString("mysql_database"), configuration.getString("mysql_user"), configuration.getString("mysql_password")));
    }
}
