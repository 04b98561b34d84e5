// Stand-in for the Spigot 1.20 API interface org.bukkit.World: a world is known by its name.
package org.bukkit;

public interface World {
    String getName();
}
