// Stand-in for Essentials' IEssentials: its users, settings and item names.
package net.ess3.api;

import com.earth2me.essentials.User;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface IEssentials {

	User getUser(Player player);

	ISettings getSettings();

	IItemDb getItemDb();

	interface ISettings {

		boolean allowUnsafeEnchantments();

		String getCurrencySymbol();
	}

	interface IItemDb {

		ItemStack get(String id, int amount);
	}
}
