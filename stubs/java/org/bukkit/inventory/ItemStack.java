// Stand-in for Bukkit's ItemStack: material, amount, data, meta and enchantments.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private final int amount;
	private final short data;
	private ItemMeta meta = new ItemMeta(); // never changed: handed out and stored as copies
	private final Map<Enchantment, Integer> enchantments = new EnumMap<Enchantment, Integer>(Enchantment.class);

	public ItemStack(Material type, int amount){
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short data){
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType(){
		return type;
	}

	/**
	 * A copy even for AIR, where Bukkit gives null.
	 */
	public ItemMeta getItemMeta(){
		return meta.clone();
	}

	public void setItemMeta(ItemMeta meta){
		this.meta = meta.clone();
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level){
		enchantments.put(enchantment, level);
	}

	@Override
	public ItemStack clone(){
		ItemStack is = new ItemStack(type, amount, data);
		is.meta = meta;
		is.enchantments.putAll(enchantments);
		return is;
	}

	/**
	 * Equal when printed alike; Bukkit compares type, amount, durability and meta.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof ItemStack && toString().equals(o.toString());
	}

	@Override
	public int hashCode(){
		return toString().hashCode();
	}

	@Override
	public String toString(){
		return type + ":" + data + " x" + amount + meta + (enchantments.isEmpty() ? "" : " " + enchantments);
	}
}
