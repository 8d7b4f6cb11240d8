// Stand-in for Bukkit's Enchantment: a few enchantments with their 1.8-1.12 ids.
package org.bukkit.enchantments;

public enum Enchantment {
	DAMAGE_ALL(16), DURABILITY(34);

	private final int id;

	Enchantment(int id){
		this.id = id;
	}

	public static Enchantment getByName(String name){
		try{
			return valueOf(name);
		}catch(IllegalArgumentException ex){
			return null;
		}
	}

	public static Enchantment getById(int id){
		for(Enchantment e : values()){
			if(e.id == id){
				return e;
			}
		}
		return null;
	}
}
