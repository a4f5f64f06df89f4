// Stand-in for the Bukkit API, not the real one: only what the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    public static Collection<? extends Player> getOnlinePlayers() {
        // A copy, so a plugin may kick players while it walks through them.
        return List.copyOf(server.players.values());
    }

    public static Player getPlayer(String name) {
        // Exact, case-sensitive match, unlike Bukkit, which also matches name prefixes.
        return server.players.get(name);
    }
}
