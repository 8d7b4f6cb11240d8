// Stand-in for Bukkit's ItemMeta: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

	private String displayName;
	private List<String> lore;

	public void setDisplayName(String name){
		this.displayName = name;
	}

	/**
	 * Keeps the given list itself; Bukkit copies it.
	 */
	public void setLore(List<String> lore){
		this.lore = lore;
	}

	@Override
	public ItemMeta clone(){
		ItemMeta m = new ItemMeta();
		m.displayName = displayName;
		m.lore = lore;
		return m;
	}

	@Override
	public String toString(){
		return (displayName == null ? "" : " \"" + displayName + "\"") + (lore == null ? "" : " " + lore);
	}
}
