// Stand-in for the Bukkit server, not the real one: it loads one plugin, enables it, fires join and
// quit events to its handlers from console lines, and disables it on stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;

    public Server() {
        // Each new Server replaces the last here; Bukkit lets the server be set only once.
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Creates the main class that plugin.yml names, through the plugin's class loader, gives it the
     * data folder plugins/NAME/ under the working folder, and enables it.
     */
    public JavaPlugin enable(ClassLoader loader, File workingFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File(workingFolder, "plugins/" + description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        players.put(name, player);
        System.out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = players.get(name);
        if (player == null)
            return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(name);
        System.out.println(name + " left the game");
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Loads the plugin jar named on the command line, then reads join NAME, quit NAME and stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}), new File("."));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" +", 2);
            if (words.length == 2 && words[0].equals("join"))
                server.join(words[1]);
            else if (words.length == 2 && words[0].equals("quit"))
                server.quit(words[1]);
            else
                System.out.println("Commands: join NAME, quit NAME, stop");
        }
        server.stop();
    }
}
