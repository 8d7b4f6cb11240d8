// Stand-in for Bukkit's FileConfiguration and ConfigurationSection: YAML values by dotted path.
package org.bukkit.configuration.file;

import java.util.Map;
import java.util.Set;

public class FileConfiguration {

	private final Map<?, ?> map;

	FileConfiguration(Map<?, ?> map){
		this.map = map;
	}

	public Object get(String path){
		Object o = map;
		for(String key : path.split("\\.")){
			if(!(o instanceof Map)){
				return null;
			}
			o = ((Map<?, ?>) o).get(key);
		}
		return o;
	}

	public boolean contains(String path){
		return get(path) != null;
	}

	public FileConfiguration getConfigurationSection(String path){
		Object o = get(path);
		return o instanceof Map ? new FileConfiguration((Map<?, ?>) o) : null;
	}

	/**
	 * deep is ignored and only this level's keys come back; Bukkit with deep true also lists
	 * nested paths.
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getKeys(boolean deep){
		return (Set<String>) map.keySet();
	}

	public String getString(String path){
		return getString(path, null);
	}

	public String getString(String path, String def){
		Object o = get(path);
		return o == null ? def : String.valueOf(o);
	}

	public int getInt(String path){
		return getInt(path, 0);
	}

	public int getInt(String path, int def){
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def){
		Object o = get(path);
		return o instanceof Boolean ? (Boolean) o : def;
	}
}
