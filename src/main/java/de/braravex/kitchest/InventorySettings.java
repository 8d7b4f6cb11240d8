/*
 * Builds and refreshes a per-player chest menu of Essentials kits from config.yml.
 * loadConfiguration fills lowercase-keyed maps of kits, lore lines, display names and icons, sizes
 * the menu and gives each kit a slot. openupdate walks that slot array to draw one icon per kit,
 * styled by whether the player is on cooldown or lacks permission. The invs map, shared with Main,
 * tracks players whose menu is open, and a repeating task calls run about once a second to redraw
 * each tracked menu so cooldown timers count down live. loadConfiguration must run before
 * openupdate, since the slot array starts empty.
 */
package de.braravex.kitchest;

import com.earth2me.essentials.Kit;
import com.earth2me.essentials.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.ess3.api.IEssentials;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventorySettings implements Runnable {

	/**
	 * Fallback icon for kits with no item setting or one that toItem cannot parse; the data value
	 * 1 picks a colour variant of the pane.
	 */
	private static final ItemStack DEFAULT_ITEM = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)1);
	
	private HashMap<String, Kit> kits = new HashMap<String, Kit>();
	/**
	 * The index is the zero-based menu slot and the value is the lowercase kit key, or null for an
	 * empty slot; after a load its length equals invsize.
	 */
	private String[] slot = new String[0];
	private HashMap<String, String[]> lore = new HashMap<String, String[]>();
	private HashMap<String, ItemStack> item = new HashMap<String, ItemStack>();
	private HashMap<String, String> name = new HashMap<String, String>();
	private String invname;
	private String prefix_owned = "";
	private String prefix_unowned = "";
	private String prefix_cooldown = "";
	private String text_back = "";
	private ItemStack item_unowned = null;
	private ItemStack item_cooldown = null;
	private String previewInvName;
	private boolean preview;
	private int additionalRows = 0;

	private Main main;
	private IEssentials ess;
	
	private int invsize;

	public InventorySettings(Main main, IEssentials ess){
		this.main = main;
		this.ess = ess;
		// Runs run() on the main thread every 20 ticks after a 20-tick delay, about once a second
		// on a normal server.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this.main, this, 20L, 20L);
    }
	
	/**
	 * Returns false only when loading the kits themselves fails, which makes Main disable the
	 * plugin; a config with no kits section returns true and keeps the previous maps and slots.
	 */
	public boolean loadConfiguration(){
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(new File(main.getDataFolder().getAbsoluteFile() + File.separator + "config.yml"));
		if(!cfg.contains("kits")){
			main.warning("No kits were found!");
			return true;
		}
		// The maps are replaced rather than cleared, so a reload drops kits that were removed from
		// the config.
		this.kits = new HashMap<String, Kit>();
		this.lore = new HashMap<String, String[]>();
		this.item = new HashMap<String, ItemStack>();
		this.name = new HashMap<String, String>();
		try{
			for(String kitItem : cfg.getConfigurationSection("kits").getKeys(false)){
				try{
					// A kit that Essentials cannot resolve is skipped with a warning, yet the loop
					// below still stores its lore, name and icon.
					kits.put(kitItem.toLowerCase(), new Kit(kitItem, ess));
				}catch(Exception ex){
					main.warning("Unknown kit '" + kitItem + "'");
				}
			}
			main.info(kits.size() + " kits loaded");
		}catch(NoSuchMethodError e){
			main.warning("Error while loading kits (" + e.getMessage() + ")");
			main.impInfo("It seems like the used Essentials version is too old and/or not supported. Please use the latest one!");
			return false;
		}catch(Exception e){
			e.printStackTrace();
			main.warning("Error while loading kits");
			return false;
		}
		for(String kit : cfg.getConfigurationSection("kits").getKeys(false)){
			String k = kit.toLowerCase();
			if(cfg.contains("kits." + kit + ".lore")){
				// %l splits the lore into separate lines, so 'a%lb' gives two lines.
				lore.put(k, color(cfg.getString("kits." + kit + ".lore", "")).split("%l"));
			}else{
				lore.put(k, new String[]{});
			}
			if(cfg.contains("kits." + kit + ".name")){
				name.put(k, color(cfg.getString("kits." + kit + ".name", kit)));
			}else{
				name.put(k, kit);
			}
			if(cfg.contains("kits." + kit + ".item")){
				ItemStack is = main.toItem(cfg.getString("kits." + kit + ".item"), 1);
				if(is == null){
					main.warning("Unknown icon for " + kit);
					item.put(k, DEFAULT_ITEM);
					continue;
				}
				item.put(k, is);
			}else{
				item.put(k, DEFAULT_ITEM);
			}
		}
		this.invname = color(cfg.getString("inventory_name", "&6EssentialsKitChest"));
		this.prefix_owned = color(cfg.getString("prefix_owned", ""));
		// The key prefix_not_owned is read as a fallback when prefix_unowned is absent.
		this.prefix_unowned = color(cfg.getString("prefix_unowned", cfg.getString("prefix_not_owned", "")));
		this.prefix_cooldown = color(cfg.getString("prefix_cooldown", ""));
		this.previewInvName = color(cfg.getString("preview_inventory_name", ""));
		this.text_back = color(cfg.getString("text_back", "&c>> Back <<"));
		this.preview = cfg.getBoolean("preview", true);
		this.additionalRows = cfg.getInt("additional_rows", 0);
		if(cfg.contains("item_unowned")){
			String s = cfg.getString("item_unowned");
			// The value normal leaves the override null, so openupdate keeps the kit's own icon.
			if(!s.equalsIgnoreCase("normal")){
				item_unowned = main.toItem(s, 1);
				if(item_unowned == null){
					main.warning("Unknown item for unowned kits (item_unowned");
				}
			}
		}
		if(cfg.contains("item_cooldown")){
			String s = cfg.getString("item_cooldown");
			if(!s.equalsIgnoreCase("normal")){
				item_cooldown = main.toItem(s, 1);
				if(item_cooldown == null){
					main.warning("Unknown item for kits on cooldown(item_cooldown)");
				}
			}
		}
		// Rows needed for all kits, rounded up, plus the extra rows, capped at the chest maximum
		// of 54; for example 10 kits and 1 extra row give (1 + 1 + 1) * 9 = 27.
		this.invsize = ((kits.size() / 9 + (kits.size() % 9 > 0 ? 1 : 0)) + additionalRows) * 9;
		this.invsize = this.invsize > 54 ? 54 : this.invsize;
		slot = new String[invsize];
		int i;
		List<String> kl = new ArrayList<String>();
		for(String kit : cfg.getConfigurationSection("kits").getKeys(false)){
			if(cfg.contains("kits." + kit + ".slot")){
				i = cfg.getInt("kits." + kit + ".slot");
				// Configured slots are one-based and stored at index i-1. If two kits name the
				// same slot, the later one overwrites the earlier.
				if(i <= 0 || i > invsize){
					main.warning("The defined slot number for kit '" + kit + "' has to be from 1 to " + invsize + "! (" + i + (i > 0 ? " is too high)" : " is too low)"));
				}else{
					try{
						slot[i-1] = kit.toLowerCase();
						continue;
					}catch(ArrayIndexOutOfBoundsException ex){
						ex.printStackTrace();
						continue;
					}
				}
			}
			kl.add(kit.toLowerCase());
		}
		// kits without a fixed slot fill the remaining free slots in order
		Iterator<String> it = kl.iterator();
		// Stops as soon as every unplaced kit has a slot; kits left over after the last free slot
		// get none and do not appear.
		for(i = 0; i < invsize; i++){
			if(!it.hasNext()){
				return true;
			}
			if(slot[i] != null){
				continue;
			}
			slot[i] = it.next();
			it.remove();
		}
		return true;
	}
	
	private static String color(String s){
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	public String getInventoryName(){
		return invname;
	}
	
	public String getPreviewInventoryName(){
		return previewInvName;
	}
	
	public String getPrefixOwned(){
		return prefix_owned;
	}

	public String getPrefixUnowned(){
		return prefix_unowned;
	}
	
	/**
	 * Menus currently shown, keyed by player; filled by openupdate and emptied by Main's close,
	 * quit and kick handlers.
	 */
	public HashMap<Player, Inventory> invs = new HashMap<Player, Inventory>();
	/**
	 * Draws or redraws the kit menu for p. A player not yet in invs gets a new inventory that is
	 * opened and marked open in Main, while a tracked player's existing inventory is updated in
	 * place, which is how run refreshes cooldowns.
	 */
	@SuppressWarnings("deprecation")
	public void openupdate(Player p){
		boolean open = false;
		Inventory inv;
		if(invs.containsKey(p)){
			inv = invs.get(p);
		}else{
			open = true;
			inv = Bukkit.createInventory(null, invsize, invname);
		}
		User u = ess.getUser(p);
		ItemStack is;
		Kit k;
		ItemMeta m;
		String prefix;
		List<String> lore;
		int invSlot = 0;
		// invSlot follows the array index, so array entry i is drawn in inventory slot i.
		for(String s : slot){
			if(s != null){
				k = kits.get(s);
				if(k == null){
					main.warning(s);
				}
				is = null;
				prefix = "";
				try{
					is = item.get(s);
					// A non-zero next use means the kit is on cooldown for this user and zero
					// means it is usable now. checkPerms throws when the user lacks permission,
					// and the catch then switches to the unowned icon and prefix.
					if(k.getNextUse(u) != 0){
						prefix = prefix_cooldown;
						if(item_cooldown != null){
							is = item_cooldown.clone();
						}
					}else{
						prefix = prefix_owned;
					}
					k.checkPerms(u);
				}catch(Exception e){
					if(item_unowned != null){
						is = item_unowned.clone();
					}
					prefix = prefix_unowned;
				}
				if(is == null){
					main.warning("Kit: " + s);
				}
				m = is.getItemMeta();
				m.setDisplayName(prefix + name.get(s));
				lore = new ArrayList<String>();
				for(String line : this.lore.get(s)){
					try{
						// %c in a lore line becomes the remaining cooldown as HH:MM:SS.
						lore.add(line.replaceAll("%c", formatCooldown(k.getNextUse(u))));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				m.setLore(lore);
				is.setItemMeta(m);
				// Only changed slots are written, so the once-a-second refresh leaves identical
				// icons untouched.
				if((inv.getItem(invSlot) == null) || (!inv.getItem(invSlot).equals(is))){
					inv.setItem(invSlot, is);
				}
			}
			invSlot ++;
		}
		if(open){
			p.openInventory(inv);
			// setOpen comes after openInventory because opening a new inventory fires a close
			// event for the old one, and that event removes the player from Main's open list.
			main.setOpen(p);
		}
		if(!invs.containsKey(p)){
			invs.put(p, inv);
		}
	}
	
	/**
	 * i is the raw slot from a click; an empty slot yields null.
	 */
	public Kit getFromSlot(int i){
		return kits.get(slot[i]);
	}
	
	public String getKitName(Kit k){
		return name.get(k.getName().toLowerCase());
	}
	
	/**
	 * l is an absolute time in milliseconds; for example 3723 seconds from now gives 01:02:03,
	 * while zero or less gives 00:00:00.
	 */
	public String formatCooldown(long l){
		if(l > 0){
			long diff = (l - System.currentTimeMillis()) / 1000;
			long h = diff / 3600;
			long m = (diff / 60) % 60;
			long s = diff % 60;
			return fill(h,2) + ":" + fill(m,2) + ":" + fill(s,2);
		}else{
			return "00:00:00";
		}
	}
	
	public boolean allowPreview(){
		return preview;
	}
	
	/**
	 * Left-pads with zeros to i digits and keeps longer numbers whole, so fill(5,2) is 05 and
	 * fill(123,2) is 123.
	 */
	private String fill(long l, int i){
		String s = String.valueOf(l);
		StringBuilder b = new StringBuilder();
		for(int j = s.length(); j < i; j++){
			b.append("0");
		}
		b.append(s);
		return b.toString();
	}
	
	public String getTextBack(){
		return text_back;
	}
	
	@Override
	public void run(){
		for(Player p : invs.keySet()){
			openupdate(p);
		}
	}
	
}
