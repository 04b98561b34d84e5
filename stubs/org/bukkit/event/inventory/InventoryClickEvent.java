// Stand-in for the Spigot 1.20 API class org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Extends no Bukkit event class, unlike Bukkit's, and takes the clicked item straight from its
 * constructor.
 */
public class InventoryClickEvent {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final ItemStack currentItem;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, ItemStack currentItem) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.currentItem = currentItem;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
