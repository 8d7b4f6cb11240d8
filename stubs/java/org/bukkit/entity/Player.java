// Stand-in for Bukkit's Player: a name, permissions, the player's own items and the window open.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {

	private final String name;
	private final List<String> permissions;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private Inventory open;

	public Player(String name, List<String> permissions){
		this.name = name;
		this.permissions = permissions;
	}

	public String getName(){
		return name;
	}

	public UUID getUniqueId(){
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public boolean hasPermission(String node){
		return permissions.contains(node);
	}

	public Inventory getInventory(){
		return inventory;
	}

	/**
	 * Gives the window itself, or null when none is open; Bukkit gives an InventoryView, which is
	 * never null.
	 */
	public Inventory getOpenInventory(){
		return open;
	}

	public void openInventory(Inventory inv){
		closeInventory();
		open = inv;
	}

	public void closeInventory(){
		if(open != null){
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
			open = null;
		}
	}

	public void sendMessage(String message){
		System.out.println(name + ": " + message);
	}
}
