// Stand-in for Bukkit's Inventory: a titled row of slots that keeps copies of the stacks put in.
package org.bukkit.inventory;

public class Inventory {

	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title){
		this.items = new ItemStack[size];
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public ItemStack getItem(int slot){
		return items[slot];
	}

	public void setItem(int slot, ItemStack item){
		items[slot] = item == null ? null : item.clone();
	}

	/**
	 * Uses only the first empty slot, and the stack is dropped when none is free; Bukkit also
	 * merges into like stacks and returns what is left.
	 */
	public void addItem(ItemStack is){
		for(int i = 0; i < items.length; i++){
			if(items[i] == null){
				setItem(i, is);
				return;
			}
		}
	}

	@Override
	public String toString(){
		StringBuilder b = new StringBuilder("'" + title + "'");
		for(int i = 0; i < items.length; i++){
			if(items[i] != null){
				b.append("\n ").append(i).append(": ").append(items[i]);
			}
		}
		return b.toString();
	}
}
