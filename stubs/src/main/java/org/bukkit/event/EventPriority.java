// Stand-in for the Bukkit API, not the real one: only what the plugin calls.
package org.bukkit.event;

/** Handlers run in this order: LOWEST first. */
public enum EventPriority {
    /**
     * Bukkit also has LOW, NORMAL, HIGH and MONITOR.
     */
    LOWEST, HIGHEST
}
