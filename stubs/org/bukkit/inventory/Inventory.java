// Stand-in for the Spigot 1.20 API interface org.bukkit.inventory.Inventory; the host in stubs/standin implements it.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack getItem(int index);
}
