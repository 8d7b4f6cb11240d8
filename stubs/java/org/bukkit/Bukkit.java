// Stand-in for Bukkit's static entry point: hands each call on to the example server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

	static Server server;

	public static Server getPluginManager(){
		return server;
	}

	public static Server getScheduler(){
		return server;
	}

	public static Collection<Player> getOnlinePlayers(){
		return server.players.values();
	}

	public static Inventory createInventory(Object owner, int size, String title){
		// Ignores owner; Bukkit makes it the holder.
		return new CraftInventory(size, title);
	}

	// the real server's windows are of a class whose name ends in CraftInventory
	static class CraftInventory extends Inventory {
		CraftInventory(int size, String title){
			super(size, title);
		}
	}
}
