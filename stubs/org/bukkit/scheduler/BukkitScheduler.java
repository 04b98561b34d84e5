// Stand-in for the Spigot 1.20 API interface org.bukkit.scheduler.BukkitScheduler; the host in stubs/standin implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Declares only runTaskTimer, unlike Bukkit's full scheduler interface.
 */
public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
