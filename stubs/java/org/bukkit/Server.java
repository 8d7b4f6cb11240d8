// Stand-in for a Bukkit server, the example server: loads Essentials and the plug-in, runs console lines.
package org.bukkit;

import com.earth2me.essentials.Essentials;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	final Map<String, Player> players = new HashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<Listener, JavaPlugin> listeners = new HashMap<Listener, JavaPlugin>();
	private final Map<Runnable, JavaPlugin> tasks = new HashMap<Runnable, JavaPlugin>();
	private final CommandSender console = m -> System.out.println("console: " + m);
	private Essentials essentials;

	public static void main(String[] args) throws Exception{
		Server server = start(new File(args[0]));
		Scanner in = new Scanner(System.in);
		for(String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");){
			server.run(line);
		}
		server.stop();
	}

	// enables Essentials when the folder has it, then the plug-in that plugin.yml names
	public static Server start(File folder) throws Exception{
		Server server = new Server();
		Bukkit.server = server;
		File ess = new File(folder, "plugins/Essentials");
		if(ess.isDirectory()){
			server.essentials = new Essentials();
			server.plugins.add(server.essentials);
			server.essentials.enable(ess, new HashMap<String, Command>());
		}
		FileConfiguration desc = YamlConfiguration.loadConfiguration(new File(Server.class.getResource("/plugin.yml").toURI()));
		Map<String, Command> commands = new HashMap<String, Command>();
		for(String c : desc.getConfigurationSection("commands").getKeys(false)){
			commands.put(c, new Command(c, desc.getString("commands." + c + ".usage")));
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getString("main")).newInstance();
		server.plugins.add(plugin);
		plugin.enable(new File(folder, "plugins/" + desc.getString("name")), commands);
		return server;
	}

	public void stop(){
		while(!plugins.isEmpty()){
			disablePlugin(plugins.get(plugins.size() - 1));
		}
	}

	public void run(String line){
		String[] a = line.trim().split(" +");
		try{
			switch(a[0]){
			case "join":
				Player p = new Player(a[1], Arrays.asList(a).subList(3, a.length));
				players.put(a[1], p);
				if(essentials != null){
					essentials.getUser(p).setMoney(Double.parseDouble(a[2]));
				}
				return;
			case "click":
				p = player(a[1]);
				Inventory inv = p.getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
				InventoryClickEvent e = new InventoryClickEvent(p, inv, Integer.parseInt(a[2]), a.length > 3 ? ClickType.RIGHT : ClickType.LEFT);
				callEvent(e);
				if(!e.isCancelled()){
					inv.setItem(e.getSlot(), null);
				}
				System.out.println(e.isCancelled() ? "click cancelled" : "click not cancelled");
				return;
			case "close":
				player(a[1]).closeInventory();
				return;
			case "quit":
			case "kick":
				p = player(a[1]);
				callEvent(a[0].equals("quit") ? new PlayerQuitEvent(p) : new PlayerKickEvent(p));
				players.remove(a[1]);
				return;
			case "show":
				p = player(a[1]);
				System.out.println(a[1] + " sees " + p.getOpenInventory() + "\n" + a[1] + " holds " + p.getInventory()
						+ (essentials == null ? "" : "\n" + a[1] + " has $" + essentials.getUser(p).getMoney()));
				return;
			case "wait":
				for(int i = 0; i < 20 * Integer.parseInt(a[1]); i++){
					Thread.sleep(50);
					for(Runnable task : new ArrayList<Runnable>(tasks.keySet())){
						task.run();
					}
				}
				return;
			}
			if(a.length < 2 || !a[1].startsWith("/")){
				System.out.println("Unknown line: " + line);
				return;
			}
			CommandSender sender = a[0].equals("console") ? console : player(a[0]);
			for(JavaPlugin plugin : plugins){
				Command c = plugin.getCommand(a[1].substring(1));
				if(c != null){
					c.execute(sender, a[1].substring(1), Arrays.copyOfRange(a, 2, a.length));
					return;
				}
			}
			sender.sendMessage("Unknown command");
		}catch(Exception ex){
			System.out.println("Cannot do '" + line + "': " + ex);
		}
	}

	private Player player(String name){
		if(!players.containsKey(name)){
			throw new IllegalArgumentException("no player " + name + " is online");
		}
		return players.get(name);
	}

	// the plugin manager's part
	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.put(listener, plugin);
	}

	/**
	 * Calls handlers in HashMap order, ignoring priority and ignoreCancelled, which Bukkit
	 * honours.
	 */
	public void callEvent(Object event){
		for(Listener l : new ArrayList<Listener>(listeners.keySet())){
			for(Method m : l.getClass().getMethods()){
				if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)){
					try{
						m.invoke(l, event);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public void disablePlugin(JavaPlugin plugin){
		if(plugins.remove(plugin)){
			plugin.onDisable();
			listeners.values().removeIf(p -> p == plugin);
			tasks.values().removeIf(p -> p == plugin);
		}
	}

	// the scheduler's part
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period){
		long[] wait = {delay};
		tasks.put(() -> {
			if(--wait[0] <= 0){
				wait[0] = period;
				task.run();
			}
		}, plugin);
		return tasks.size();
	}
}
