// Stand-in for Bukkit's YamlConfiguration: hands the parsing of a YAML file on to snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

	public static FileConfiguration loadConfiguration(File file){
		Object o = null;
		try(InputStream in = new FileInputStream(file)){
			o = new Yaml().load(in);
		}catch(Exception e){
			System.out.println("Cannot load " + file + ": " + e);
		}
		return new FileConfiguration(o instanceof Map ? (Map<?, ?>) o : new HashMap<String, String>());
	}
}
