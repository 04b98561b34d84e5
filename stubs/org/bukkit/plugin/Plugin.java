// Stand-in for the Spigot 1.20 API interface org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

public interface Plugin {
}
