// Stand-in for the Bukkit API, not the real one: only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.Server;

public class Player {

    private final Server server;
    private final String name;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Disconnects the player, which fires the quit event as a server does. */
    public void kickPlayer(String message) {
        System.out.println(name + " was kicked: " + message);
        // No PlayerKickEvent fires here, unlike Bukkit.
        server.quit(name);
    }
}
