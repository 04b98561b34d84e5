// Stand-in for the Spigot 1.20 API interface org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
