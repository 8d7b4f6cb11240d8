// Stand-in for the Essentials plug-in: keeps its users, reads its kits from kits.yml, names items.
package com.earth2me.essentials;

import com.earth2me.essentials.api.Economy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.ess3.api.IEssentials;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin implements IEssentials, IEssentials.ISettings, IEssentials.IItemDb {

	private final Map<UUID, User> users = new HashMap<UUID, User>();
	FileConfiguration kits;

	public void onEnable(){
		kits = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "kits.yml"));
		Economy.setEss(this);
	}

	public void onDisable(){
		Economy.setEss(null);
	}

	public User getUser(Player player){
		User u = users.computeIfAbsent(player.getUniqueId(), id -> new User());
		u.base = player;
		return u;
	}

	public ISettings getSettings(){
		return this;
	}

	public IItemDb getItemDb(){
		return this;
	}

	/**
	 * Always false here, whatever the settings; Essentials reads this from its config.
	 */
	public boolean allowUnsafeEnchantments(){
		return false;
	}

	public String getCurrencySymbol(){
		return "$";
	}

	// a material by name or id, with :data, for the item db
	public ItemStack get(String id, int amount){
		String[] parts = id.split(":");
		Material m = parts[0].matches("[0-9]+") ? Material.getMaterial(Integer.parseInt(parts[0])) : Material.valueOf(parts[0].toUpperCase());
		if(m == null){
			throw new IllegalArgumentException("Unknown item " + id);
		}
		return new ItemStack(m, amount, parts.length > 1 ? Short.parseShort(parts[1]) : 0);
	}
}
