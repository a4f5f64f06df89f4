// Stand-in for the Bukkit API, not the real one: only what the plugin calls.
package org.bukkit.event;

public interface Listener {
}
