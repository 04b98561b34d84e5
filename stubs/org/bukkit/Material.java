// Stand-in for the Spigot 1.20 API enum org.bukkit.Material: only the constant RiseChat uses.
package org.bukkit;

public enum Material {
    NOTE_BLOCK
}
