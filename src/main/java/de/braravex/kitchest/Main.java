/*
 * Plugin entry point that links Essentials to the kit menu: onEnable finds the Essentials
 * instance, loads InventorySettings and registers the commands and listeners. /kits opens the menu
 * through InventorySettings.openupdate, and the other command offers only reload. The open list of
 * player UUID strings records who is viewing a plugin menu; the click handler cancels clicks for
 * those players, claims a kit on a normal click and shows a preview on a right click. Close, quit
 * and kick events remove a player from both open and the settings' invs map. toItem and toMaterial
 * parse the icon strings read from the config.
 */
package de.braravex.kitchest;

import com.earth2me.essentials.Kit;
import com.earth2me.essentials.MetaItemStack;
import com.earth2me.essentials.User;
import com.earth2me.essentials.api.Economy;
import com.earth2me.essentials.textreader.IText;
import com.earth2me.essentials.textreader.KeywordReplacer;
import com.earth2me.essentials.textreader.SimpleTextInput;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.ess3.api.IEssentials;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements CommandExecutor, Listener {

	private IEssentials ess;
	private InventorySettings setting;
	
	/**
	 * UUID strings of players viewing the kit menu or a preview; setOpen keeps the entries unique.
	 */
	private List<String> open = new ArrayList<String>();
	
	public void onEnable(){
		this.saveDefaultConfig();
		try {
			// the Essentials instance is read from the economy API's private static field
			Field f = Economy.class.getDeclaredField("ess");
			f.setAccessible(true);
			this.ess = (IEssentials) f.get(null);
			// A null instance throws here, so the catch disables the plugin.
			Validate.notNull(this.ess);
		} catch (Exception e) {
			warning("Error while loading essentials (" + e.getMessage() + ")");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		this.setting = new InventorySettings(this, this.ess);
		// Commands and listeners are registered only after a successful load.
		if(!this.setting.loadConfiguration()){
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		this.getCommand("kits").setExecutor(this);
		this.getCommand("essentialskitchest").setExecutor(this);
		Bukkit.getPluginManager().registerEvents(this, this);
		System.out.println("[EssentialsKitChest] Enabled EssentialsKitChest by exampledev");
	}

	public void onDisable(){
		for(Player pl : Bukkit.getOnlinePlayers()){
			if(open.contains(pl.getUniqueId().toString())){
				pl.closeInventory();
			}
		}
		open.clear();
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// A non-player sender falls through to return false, which makes Bukkit show the command
		// usage.
		if(command.getName().equalsIgnoreCase("kits")){
			if(sender instanceof Player){
				Player p = (Player)sender;
				if(setting != null){
					setting.openupdate(p);
					return true;
				}
			}
		}else{
			if(args.length == 0){
				sender.sendMessage("§9/" + label + " reload §a- Reloads the configuration.");
				return true;
			}
			if(args[0].equalsIgnoreCase("reload")){
				// Open menus are closed before the reload rebuilds the slot layout they were drawn
				// from.
				for(Player pl : Bukkit.getOnlinePlayers()){
					if(open.contains(pl.getUniqueId().toString())){
						pl.closeInventory();
					}
				}
				open.clear();
				if(!this.setting.loadConfiguration()) {
					sender.sendMessage("§cAn error occured while reloading EssentialsKitChest! The plugin got disabled.");
					Bukkit.getPluginManager().disablePlugin(this);
				} else {
					sender.sendMessage("§aEssentialsKitChest has been reloaded!");
				}
				return true;
			}
		}
	    return false;
	}

	/*
		Material:Data enchantment:level enchantment:level ..
	*/
	@SuppressWarnings("deprecation")
	public ItemStack toItem(String s, int amount){
		ItemStack is;
		String[] parts = s.split(" ");
		// In Material:Data form, such as WOOL:14 sharpness:3, the part after the colon becomes the
		// damage value; a non-numeric data value returns null.
		if(parts[0].contains(":")){
			String[] idParts = parts[0].split(":");
			try{
				Material m = toMaterial(idParts[0]);
				if(m == null){
					return null;
				}
				is = new ItemStack(m, amount, Short.valueOf(idParts[1]));
			}catch(NumberFormatException ex){
				return null;
			}
		}else{
			Material m = toMaterial(parts[0]);
			if(m == null){
				return null;
			}
			is = new ItemStack(m, amount);
		}
		// The remaining space-separated parts are enchantments with an optional level that
		// defaults to 1. A part with a non-numeric level is skipped and unknown names are ignored,
		// and the unsafe add allows levels above the normal maximum.
		for(int i = 1; i < parts.length; i++){
			String[] enchParts = parts[i].split(":");
			int level = 1;
			if(enchParts.length > 1){
				try{
					level = Integer.valueOf(enchParts[1]);
				}catch(NumberFormatException ex){
					continue;
				}
			}
			Enchantment enchantment = toEnchantment(enchParts[0]);
			if(enchantment != null){
				is.addUnsafeEnchantment(enchantment, level);
			}
		}
		return is;
	}
	
	private Enchantment toEnchantment(String lookup) {
	    // Tries the enchantment name first and then a numeric ID, returning null when neither
	    // matches.
	    Enchantment enchantment = Enchantment.getByName(lookup.toUpperCase());
	    if(enchantment == null) {
	        try {
	            enchantment = Enchantment.getById(Integer.valueOf(lookup));
	        } catch(NumberFormatException e) {}
	    }
	    return enchantment;
	}

	@EventHandler
	public void onInvClose(InventoryCloseEvent e){
		setting.invs.remove(e.getPlayer());
		open.remove(e.getPlayer().getUniqueId().toString());
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		setting.invs.remove(e.getPlayer());
		open.remove(e.getPlayer().getUniqueId().toString());
	}

	@EventHandler
	public void onKick(PlayerKickEvent e){
		setting.invs.remove(e.getPlayer());
		open.remove(e.getPlayer().getUniqueId().toString());
	}
	
	@SuppressWarnings("deprecation")
	public static Material toMaterial(String s){
		// All-digit strings are treated as numeric material IDs.
		if(s.matches("[0-9]+")){
			return Material.getMaterial(Integer.valueOf(s));
		}else{
			s = s.toUpperCase();
			Material m = null;
			try{
				m = Material.valueOf(s);
			}catch(IllegalArgumentException ex){}
			if(m == null){
				// match ignoring underscores, first exactly, then as a substring
				for(Material ma : Material.values()){
					if(ma.toString().replaceAll("_", "").equalsIgnoreCase(s)){
						// REDSTONE_TORCH_OFF is passed over unless the input mentions off, so a
						// plain name such as redstonetorch goes on to a later match.
						if((ma == Material.REDSTONE_TORCH_OFF) && (!s.toLowerCase().contains("off"))){
							continue;
						}
						return ma;
					}
				}
				// Returns the first material in enum order whose underscore-free name contains the
				// input; for example diamondsw finds DIAMOND_SWORD.
				for(Material ma : Material.values()){
					if(ma.toString().replaceAll("_", "").toLowerCase().contains(s.toLowerCase())){
						if((ma == Material.REDSTONE_TORCH_OFF) && (!s.toLowerCase().contains("off"))){
							continue;
						}
						return ma;
					}
				}
			}else{
				return m;
			}
		}
		return null;
	}

	/**
	 * Handles clicks only from players in the open list, with two cases: the kit menu, recognised
	 * by its title, and a plain inventory such as the preview, whose top-row clicks return to the
	 * menu.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e){
		if(e.getClickedInventory() != null 
				&& e.getClickedInventory().getTitle() != null 
				&& (e.getWhoClicked() instanceof Player) 
				&& open.contains(e.getWhoClicked().getUniqueId().toString())){
			String title = e.getClickedInventory().getTitle();
			if(e.getClickedInventory().getTitle().equals(setting.getInventoryName())){
				e.setCancelled(true);
				Player p = (Player) e.getWhoClicked();
				if(e.getCurrentItem() != null){
					ItemStack is = e.getCurrentItem();
					if(is.getType() == Material.AIR){
						return;
					}
					// getSlot is the raw index in the clicked inventory, which matches the slot
					// array that openupdate drew from.
					Kit k = setting.getFromSlot(e.getSlot());
					User u = ess.getUser(p);
					// A right click with previews enabled shows the kit contents in a new
					// inventory with one top row of back buttons and enough rows below for the
					// items; for example 10 items give 9 * (2 + 1) = 27 slots.
					if(setting.allowPreview() && (e.getClick() == ClickType.RIGHT)){
						try{
							List<ItemStack> it = convert(u, k.getItems(u));
							String in = setting.getPreviewInventoryName().replaceAll("%k", setting.getKitName(k));
							// The title is cut to at most 32 characters.
							if(in.length() > 32){
								in = in.substring(0, 32);
							}
							Inventory inv = Bukkit.createInventory(null, 9 * (((it.size() / 9) + (it.size() % 9 > 0 ? 1 : 0)) + 1), in);
							ItemStack back = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)14);
							ItemMeta m = back.getItemMeta();
							m.setDisplayName(setting.getTextBack());
							back.setItemMeta(m);
							// Slots 0 to 8 hold the back button, so addItem places the kit items
							// starting at slot 9.
							for(int i = 0; i < 9; i++){
								inv.setItem(i, back);
							}
							for(ItemStack stack : it){
								inv.addItem(stack);
							}
							p.openInventory(inv);
							// setOpen must follow openInventory, because opening fires a close
							// event for the kit menu that removes the player from open.
							this.setOpen(p);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						return;
					}
					try {
						// Each check throws with a player-facing message that the catch sends.
						// Because of this order, the time is recorded and the items handed out
						// only after permission, cooldown and cost all pass, and the charge comes
						// last.
						k.checkPerms(u);
						k.checkDelay(u);
						k.checkAffordable(u);
						k.setTime(u);
						k.expandItems(u);
						k.chargeUser(u);
						return;
					} catch (Exception ex) {
						p.sendMessage(ex.getMessage());
					}
				}
			}
			String[] titleParts = title.split("%k");
			boolean allMatch = true;
			if(e.getClickedInventory().getClass().getName().endsWith("CraftInventory")){
				for(String part : titleParts){
					if(!title.contains(part)){
						allMatch = false;
					}
				}
				if(allMatch){
					e.setCancelled(true);
					Player p = (Player) e.getWhoClicked();
					if(e.getCurrentItem() != null){
						ItemStack is = e.getCurrentItem();
						if(is.getType() == Material.AIR){
							return;
						}
						// Clicking a back button in the top row redraws the kit menu; openupdate
						// builds a new one because the close event already removed the player from
						// invs.
						if(e.getSlot() < 9){
							setting.openupdate(p);
							this.setOpen(p);
						}
					}
				}
			}
		}
		// Any other click by a player with a plugin menu open, including a click in their own
		// inventory, is cancelled.
		if(open.contains(e.getWhoClicked().getUniqueId().toString())){
			e.setCancelled(true);
		}
	}
	
	public void warning(String message){
		System.out.println("[EssentialsKitChest] Warning: " + message);
	}
	
	public void setOpen(Player p){
		String id = p.getUniqueId().toString();
		if(!open.contains(id)){
			open.add(id);
		}
	}
	
	public void info(String message){
		System.out.println("[EssentialsKitChest] Info: " + message);
	}
	
	/**
	 * Blank lines above and below make the message stand out in the console.
	 */
	public void impInfo(String message){
		System.out.println(" ");
		System.out.println(" ");
		System.out.println("[EssentialsKitChest] Info: " + message);
		System.out.println(" ");
		System.out.println(" ");
	}
	
	/**
	 * Turns Essentials kit item lines into stacks for the preview. Keywords are first replaced for
	 * the user, lines starting with the currency symbol are skipped, and every other line is read
	 * as item, optional amount and meta from the third word on. AIR results are left out, and any
	 * exception stops parsing and returns the stacks built so far.
	 */
	public List<ItemStack> convert(User u, List<String> items){
		List<ItemStack> it = new ArrayList<ItemStack>();
		try{
			IText input = new SimpleTextInput(items);
			IText output = new KeywordReplacer( input, u.getSource(), this.ess );
			final boolean allowUnsafe = ess.getSettings().allowUnsafeEnchantments();
			for(String kitItem : output.getLines())
			{
				if ( kitItem.startsWith( ess.getSettings().getCurrencySymbol() ) )
				{
				}
				else
				{
					final String[] parts = kitItem.split( " +" );
					final ItemStack parseStack = ess.getItemDb().get( parts[0], parts.length > 1 ? Integer.parseInt(parts[1]): 1);
					if ( parseStack.getType() != Material.AIR )
					{
						final MetaItemStack metaStack = new MetaItemStack( parseStack );
						if ( parts.length > 2 )
						{
							metaStack.parseStringMeta( null, allowUnsafe, parts, 2, ess );
						}
						it.add(metaStack.getItemStack());
					}

				}
			}
			return it;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return it;
	}
}
