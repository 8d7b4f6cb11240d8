// Stand-in for Bukkit's Material: the few materials used here, with their 1.8-1.12 ids.
package org.bukkit;

public enum Material {
	AIR(0), WOOL(35), REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), STAINED_GLASS_PANE(160),
	BARRIER(166), IRON_SWORD(267), DIAMOND_SWORD(276), BREAD(297);

	private final int id;

	Material(int id){
		this.id = id;
	}

	public static Material getMaterial(int id){
		for(Material m : values()){
			if(m.id == id){
				return m;
			}
		}
		return null;
	}
}
