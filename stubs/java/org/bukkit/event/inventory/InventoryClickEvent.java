// Stand-in for Bukkit's InventoryClickEvent: a player's click on a slot of a window.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

	private final Player who;
	private final Inventory inventory;
	private final int slot;
	private final ClickType click;
	private boolean cancelled;

	/**
	 * Built from the inventory and slot directly; Bukkit builds it from an InventoryView, raw
	 * slot, slot type and action.
	 */
	public InventoryClickEvent(Player who, Inventory inventory, int slot, ClickType click){
		this.who = who;
		this.inventory = inventory;
		this.slot = slot;
		this.click = click;
	}

	public Player getWhoClicked(){
		return who;
	}

	public Inventory getClickedInventory(){
		return inventory;
	}

	public ItemStack getCurrentItem(){
		return inventory.getItem(slot);
	}

	public int getSlot(){
		return slot;
	}

	public ClickType getClick(){
		return click;
	}

	public boolean isCancelled(){
		return cancelled;
	}

	public void setCancelled(boolean cancelled){
		this.cancelled = cancelled;
	}
}
