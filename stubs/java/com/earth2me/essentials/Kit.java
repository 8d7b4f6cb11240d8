// Stand-in for Essentials' Kit: one kit of kits.yml with its permission, delay, cost and items.
package com.earth2me.essentials;

import com.earth2me.essentials.textreader.KeywordReplacer;
import com.earth2me.essentials.textreader.SimpleTextInput;

import java.util.List;

import net.ess3.api.IEssentials;

import org.bukkit.configuration.file.FileConfiguration;

public class Kit {

	private final String name;
	private final Essentials ess;
	private final FileConfiguration kit;

	public Kit(String name, IEssentials ess) throws Exception{
		this.name = name.toLowerCase();
		this.ess = (Essentials) ess;
		this.kit = this.ess.kits.getConfigurationSection("kits." + this.name);
		if(kit == null){
			throw new Exception("Kit " + name + " does not exist");
		}
	}

	public String getName(){
		return name;
	}

	// 0, or when it may be used next
	public long getNextUse(User u){
		Long last = u.kitTimes.get(name);
		long next = last == null ? 0 : last + kit.getInt("delay") * 1000L;
		return next <= System.currentTimeMillis() ? 0 : next;
	}

	public void checkPerms(User u) throws Exception{
		if(!u.base.hasPermission("essentials.kits." + name)){
			throw new Exception("No permission");
		}
	}

	public void checkDelay(User u) throws Exception{
		if(getNextUse(u) != 0){
			throw new Exception("On cooldown");
		}
	}

	public void checkAffordable(User u) throws Exception{
		if(u.getMoney() < cost()){
			throw new Exception("Not enough money");
		}
	}

	public void setTime(User u){
		u.kitTimes.put(name, System.currentTimeMillis());
	}

	public void expandItems(User u) throws Exception{
		for(String line : new KeywordReplacer(new SimpleTextInput(getItems(u)), u.getSource(), ess).getLines()){
			String[] parts = line.split(" +");
			if(line.startsWith(ess.getCurrencySymbol())){
				u.setMoney(u.getMoney() + Double.parseDouble(line.substring(1)));
				continue;
			}
			MetaItemStack stack = new MetaItemStack(ess.get(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
			stack.parseStringMeta(null, ess.allowUnsafeEnchantments(), parts, 2, ess);
			u.base.getInventory().addItem(stack.getItemStack());
		}
	}

	public void chargeUser(User u){
		u.setMoney(u.getMoney() - cost());
	}

	private double cost(){
		return Double.parseDouble(kit.getString("cost", "0"));
	}

	@SuppressWarnings("unchecked")
	public List<String> getItems(User u){
		return (List<String>) kit.get("items");
	}
}
