// Stand-in for the Spigot 1.20 API interface org.bukkit.entity.Player; the host in stubs/standin implements it.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();

    int getStatistic(Statistic statistic);

    Location getLocation();

    World getWorld();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
