// Stand-in for the Spigot 1.20 API interface org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    String getDisplayName();

    void setDisplayName(String name);
}
