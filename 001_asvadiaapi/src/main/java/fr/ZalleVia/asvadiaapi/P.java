/*
 * Starts the account system when the server enables the plugin, and saves online players' accounts
 * when it is disabled. On enable it reads the config, hands the default values and a MySQL
 * connection to AccountAPI, then initialises AccountAPI and registers it as an event listener.
 */
package fr.ZalleVia.asvadiaapi;

import fr.ZalleVia.asvadiaapi.accounts.AccountAPI;
import fr.ZalleVia.asvadiaapi.utils.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class P extends JavaPlugin{

    public static P INSTANCE;

    public void onEnable() {
        INSTANCE = this;

        // Must run before AccountAPI.init, because init queries the database through the MySQL
        // object set here.
        getConfigToAPI();

        AccountAPI.init();
        getServer().getPluginManager().registerEvents(AccountAPI.INSTANCE, this);
    }

    public void onDisable() {

        for (Player player : Bukkit.getOnlinePlayers())
            AccountAPI.saveAccountToDb(player);

    }

    private void getConfigToAPI(){
        saveDefaultConfig();

        FileConfiguration config = getConfig();

        AccountAPI.setDefaultValues(config.getInt("defaultCoin"), config.getInt("defaultElo"));

        AccountAPI.setMySQL(new MySQL(
                config.getString("mysql.hostname"),
                config.getInt("mysql.port"),
                config.getString("mysql.database"),
                config.getString("mysql.user"),
                config.getString("mysql.password")
        ));
    }

}
