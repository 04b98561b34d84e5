// Stand-in for the Spigot 1.20 API class org.bukkit.inventory.ItemStack: a material and a copy-on-read display name.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private String displayName;

    public ItemStack(Material type) {
        // The type is not kept: the host shows an item by its display name.
    }

    public ItemMeta getItemMeta() {
        String[] name = {displayName};
        return new ItemMeta() {
            @Override
            public String getDisplayName() {
                return name[0];
            }

            @Override
            public void setDisplayName(String value) {
                name[0] = value;
            }
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta.getDisplayName();
        return true;
    }
}
