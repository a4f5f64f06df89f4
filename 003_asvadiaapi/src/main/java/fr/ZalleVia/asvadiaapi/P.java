/*
 * Plugin entry point: when enabled, it stores itself in a static field, copies the default coin
 * and elo values and the MySQL connection settings from the config into AccountAPI, then
 * initializes AccountAPI and registers it as an event listener.
 */
package fr.ZalleVia.asvadiaapi;

import fr.ZalleVia.asvadiaapi.accounts.AccountAPI;
import fr.ZalleVia.asvadiaapi.utils.MySQL;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class P extends JavaPlugin {

	public static P INSTANCE;
	
	public void onEnable() {
		
		INSTANCE = this;
		
		// This must run before AccountAPI.init, because init queries through the MySQL handle set
		// here.
		getConfigToAPI();
		
		AccountAPI.init();
		getServer().getPluginManager().registerEvents(AccountAPI.INSTANCE, this);
	}
	
	private void getConfigToAPI() {
		saveDefaultConfig();
        FileConfiguration configuration = getConfig();
        
        AccountAPI.setDefaultValues(configuration.getInt("defaultCoin"), configuration.getInt("defaultElo"));
        AccountAPI.setMySQL(new MySQL(configuration.getString("mysql_hostname"), configuration.getInt("mysql_port"), configuration.getString("mysql_database"), configuration.getString("mysql_user"), configuration.getString("mysql_password")));
	}
	
}
