// Stand-in for the Spigot 1.20 API enum org.bukkit.Sound: only the constants RiseChat uses.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    BLOCK_ANVIL_USE
}
