/*
 * Runs the kit chest plug-in on the example server in a temporary folder and checks what it
 * prints. setUp writes Essentials' kits.yml and the plug-in's config, and see starts the server
 * only on its first call, so a test can still rewrite those files before anything loads. Each test
 * sends text lines through see, which captures System.out and asserts that every expected text
 * appears; tearDown stops the server if one was started.
 */
package de.braravex.kitchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	/**
	 * Tools asks for slot 2 and shows at slot 1, while Starter has no slot and takes slot 0; the
	 * lore 'Next%l%c' becomes the two lines Next and 00:00:00.
	 */
	private static final String CONFIG = "inventory_name: Kits\npreview_inventory_name: Preview %k\nprefix_owned: '&a'\nprefix_unowned: '&c'\nprefix_cooldown: '&e'\n"
			+ "item_unowned: BARRIER\nkits:\n tools: {name: Tools, lore: 'Next%l%c', item: IRON_SWORD, slot: 2}\n starter: {name: Starter, item: BREAD}\n";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Server server;

	@Before
	public void setUp() throws Exception{
		// Tools costs 10 with a 3600-second delay, and its '$3' line adds 3 to the balance;
		// starter has no cost and waits 60 seconds.
		write("Essentials/kits.yml", "kits:\n starter: {delay: 60, items: [bread 5]}\n"
				+ " tools: {delay: 3600, cost: 10, items: ['iron_sword 1 name:Sword_of_{PLAYER} damage_all:2', '$3']}\n");
		write("EssentialsKitChest/config.yml", CONFIG);
	}

	@After
	public void tearDown(){
		if(server != null){
			server.stop();
		}
	}

	private void write(String file, String text) throws Exception{
		File f = new File(dir.getRoot(), "plugins/" + file);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	// runs the lines on the server, started when none runs, and checks what they print
	private void see(String lines, String... texts) throws Exception{
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The server starts inside the capture, so what it prints while enabling, such as '2 kits
		// loaded', is checked too.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try{
			if(server == null){
				server = Server.start(dir.getRoot());
			}
			// Lines are split on ', ', so no single line may contain it.
			for(String line : lines.split(", ")){
				server.run(line);
			}
		}finally{
			System.setOut(out);
		}
		for(String text : texts){
			assertTrue(b.toString("UTF-8"), b.toString("UTF-8").contains(text));
		}
	}

	@Test
	public void enableLoadsKitsAndKitsOpensTheChest() throws Exception{
		see("join alex 0, alex /kits, show alex", "2 kits loaded", "alex sees 'Kits'");
	}

	@Test
	public void chestShowsKitsAtTheirSlotsWithPrefixAndLore() throws Exception{
		see("join alex 0 essentials.kits.tools, alex /kits, show alex", "'Kits'\n 0: BARRIER:0 x1 \"§cStarter\" []\n 1: IRON_SWORD:0 x1 \"§aTools\" [Next, 00:00:00]\n");
	}

	@Test
	public void updateTaskShowsTheCooldownInTheOpenChest() throws Exception{
		see("join alex 20 essentials.kits.tools, alex /kits, click alex 1, wait 1, show alex", " 1: IRON_SWORD:0 x1 \"§eTools\" [Next, 00:59:5");
	}

	@Test
	public void leftClickClaimsTheKit() throws Exception{
		// From $20 the cost comes off and '$3' is added, 20 - 10 + 3 = 13; {PLAYER} and the
		// underscores give 'Sword of alex'.
		see("join alex 20 essentials.kits.tools, alex /kits, click alex 1, show alex", " 0: IRON_SWORD:0 x1 \"Sword of alex\" {DAMAGE_ALL=2}\nalex has $13.0");
	}

	@Test
	public void claimIsRefusedWithoutPermissionOnCooldownAndUnaffordable() throws Exception{
		// Bob has $5: tools, at 10, is refused, starter's first claim gives the bread and its
		// second falls in the 60-second cooldown. Carl lacks both permissions and gets nothing.
		see("join bob 5 essentials.kits.tools essentials.kits.starter, bob /kits, click bob 1, click bob 0, click bob 0, show bob",
				"'Inventory'\n 0: BREAD:0 x5\nbob has $5.0");
		see("join carl 50, carl /kits, click carl 1, show carl", "'Inventory'\ncarl has $50.0");
	}

	@Test
	public void rightClickPreviewsTheKitAndTheFirstRowGoesBack() throws Exception{
		// The preview opens without the permission; the back pane is at slot 0, the items start at
		// slot 9, and 'alex holds' right after the sword shows that no further slot is filled.
		see("join alex 0, alex /kits, click alex 1 right, show alex", "'Preview Tools'\n 0: STAINED_GLASS_PANE:14 x1 \"§c>> Back <<\"\n",
				" 9: IRON_SWORD:0 x1 \"Sword of alex\" {DAMAGE_ALL=2}\nalex holds");
		see("click alex 0, show alex", "alex sees 'Kits'");
	}

	@Test
	public void commandPrintsItsUsageAndReloads() throws Exception{
		see("console /essentialskitchest, console /essentialskitchest other", "console: §9/essentialskitchest reload", "console: /essentialskitchest [reload]");
		write("EssentialsKitChest/config.yml", CONFIG.replace("Tools", "Axes"));
		see("join alex 0, alex /kits, console /essentialskitchest reload, show alex, alex /kits, show alex",
				"console: §aEssentialsKitChest has been reloaded!\nalex sees null", "\"§cAxes\"");
	}

	@Test
	public void clicksAreCancelledWhileAWindowIsOpenUntilItClosesOrThePlayerLeaves() throws Exception{
		see("join alex 0, alex /kits, click alex 0, show alex", "click cancelled\nalex sees 'Kits'\n 0: BARRIER");
		// After close, quit or kick the plug-in must drop the window, so a click in the rejoined
		// player's own inventory is not cancelled.
		for(String leave : new String[]{"close", "quit", "kick"}){
			see("join alex 0, alex /kits, " + leave + " alex, join alex 0, click alex 0", "click not cancelled");
		}
	}

	@Test
	public void disableClosesOpenWindows() throws Exception{
		see("join alex 0, alex /kits");
		// The next see reuses this stopped server, which still has alex; tearDown's stop then
		// finds no plug-in left.
		server.stop();
		see("show alex", "alex sees null");
	}

	@Test
	public void itemStringsNameMaterialsAndEnchantments(){
		assertEquals("WOOL:14 x2 {DAMAGE_ALL=3, DURABILITY=1}", new Main().toItem("35:14 damage_all:3 34", 2).toString());
		assertEquals(Material.DIAMOND_SWORD, Main.toMaterial("diamondsword"));
		assertEquals(Material.IRON_SWORD, Main.toMaterial("sword"));
		assertEquals(Material.REDSTONE_TORCH_ON, Main.toMaterial("redstonetorch"));
		assertNull(new Main().toItem("nothing", 1));
	}

	@Test
	public void withoutEssentialsItWarnsAndDisablesItself() throws Exception{
		// The file goes first, since File.delete does not remove a directory that still holds one.
		new File(dir.getRoot(), "plugins/Essentials/kits.yml").delete();
		new File(dir.getRoot(), "plugins/Essentials").delete();
		see("join alex 0, alex /kits", "Warning: Error while loading essentials", "alex: Unknown command");
	}

	@Test
	public void kitsThatAreNoSectionDisableItOnReloadAndOnEnable() throws Exception{
		see("join alex 0");
		write("EssentialsKitChest/config.yml", "kits: none");
		see("console /essentialskitchest reload, alex /kits", "The plugin got disabled.\nalex: Unknown command");
		server.stop();
		// Set to null so the next see starts a new server, which enables with the broken config.
		server = null;
		see("join alex 0, alex /kits", "Warning: Error while loading kits\nalex: Unknown command");
	}

	@Test
	public void unknownKitIconOrSlotWarnsAndTheOthersStillLoad() throws Exception{
		write("EssentialsKitChest/config.yml", CONFIG.replace("slot: 2", "slot: 10").replace("item: BREAD", "item: nothing") + " ghost: {slot: 9}\n a: {}\n b: {}\n c: {}\n d: {}\n e: {}\n f: {}\n g: {}\n");
		see("join alex 0 essentials.kits.tools essentials.kits.starter, alex /kits, show alex", "Unknown kit 'ghost'", "Unknown icon for starter",
				"(10 is too high)", "'Kits'\n 0: IRON_SWORD:0 x1 \"§aTools\" [Next, 00:00:00]\n 1: STAINED_GLASS_PANE:1 x1 \"§aStarter\"");
	}
}
