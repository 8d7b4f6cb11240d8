// Stand-in for Bukkit's JavaPlugin: a plug-in's data folder, commands and default config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.Command;

public abstract class JavaPlugin {

	private File dataFolder;
	private Map<String, Command> commands;

	// the server's call
	public final void enable(File dataFolder, Map<String, Command> commands){
		this.dataFolder = dataFolder;
		this.commands = commands;
		onEnable();
	}

	public File getDataFolder(){
		return dataFolder;
	}

	public Command getCommand(String name){
		// Returns any command in the map, unlike Bukkit, which returns only this plug-in's own.
		return commands.get(name);
	}

	public void saveDefaultConfig(){
		dataFolder.mkdirs();
		try{
			Files.copy(getClass().getResourceAsStream("/config.yml"), new File(dataFolder, "config.yml").toPath());
		}catch(IOException e){
			// there is one already
		}
	}

	public void onEnable(){
	}

	public void onDisable(){
	}
}
