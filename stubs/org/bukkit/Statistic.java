// Stand-in for the Spigot 1.20 API enum org.bukkit.Statistic: only the constant RiseChat uses.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE
}
