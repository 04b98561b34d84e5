// Stand-in for the Spigot 1.20 API interface org.bukkit.plugin.PluginManager; the host in stubs/standin implements it.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);
}
