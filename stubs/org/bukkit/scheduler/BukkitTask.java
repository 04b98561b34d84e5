// Stand-in for the Spigot 1.20 API interface org.bukkit.scheduler.BukkitTask: a scheduled task.
package org.bukkit.scheduler;

/**
 * Empty here; Bukkit's BukkitTask also has getTaskId and cancel.
 */
public interface BukkitTask {
}
