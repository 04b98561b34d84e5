// Stand-in for the Spigot 1.20 API abstract class org.bukkit.inventory.InventoryView: an open inventory and its title.
package org.bukkit.inventory;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract String getTitle();
}
