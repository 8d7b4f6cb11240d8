// Stand-in for Essentials' MetaItemStack: applies name:Text and enchantment:level to a stack.
package com.earth2me.essentials;

import net.ess3.api.IEssentials;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MetaItemStack {

	private final ItemStack stack;

	public MetaItemStack(ItemStack stack){
		this.stack = stack.clone();
	}

	/**
	 * allowUnsafe is ignored and any level is set; Essentials keeps to the normal level limits
	 * when unsafe enchantments are off.
	 */
	public void parseStringMeta(CommandSender sender, boolean allowUnsafe, String[] parts, int from, IEssentials ess) throws Exception{
		for(int i = from; i < parts.length; i++){
			String[] meta = parts[i].split(":", 2);
			if(meta[0].equalsIgnoreCase("name")){
				ItemMeta m = stack.getItemMeta();
				m.setDisplayName(meta[1].replace('_', ' '));
				stack.setItemMeta(m);
				continue;
			}
			Enchantment e = Enchantment.getByName(meta[0].toUpperCase());
			if(e == null){
				throw new Exception("Unknown enchantment: " + meta[0]);
			}
			stack.addUnsafeEnchantment(e, meta.length > 1 ? Integer.parseInt(meta[1]) : 1);
		}
	}

	public ItemStack getItemStack(){
		return stack;
	}
}
