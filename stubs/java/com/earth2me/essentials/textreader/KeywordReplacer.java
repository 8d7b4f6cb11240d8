// Stand-in for Essentials' KeywordReplacer: puts the player's name for {PLAYER}.
package com.earth2me.essentials.textreader;

import java.util.ArrayList;

import net.ess3.api.IEssentials;

import org.bukkit.entity.Player;

public class KeywordReplacer extends SimpleTextInput {

	public KeywordReplacer(IText input, Player source, IEssentials ess){
		super(new ArrayList<String>());
		for(String line : input.getLines()){
			// Only {PLAYER}; Essentials replaces many more keywords.
			getLines().add(line.replace("{PLAYER}", source.getName()));
		}
	}
}
