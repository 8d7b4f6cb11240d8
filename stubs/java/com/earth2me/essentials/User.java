// Stand-in for Essentials' User: a player's balance and when the player last used each kit.
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class User {

	Player base;
	final Map<String, Long> kitTimes = new HashMap<String, Long>();
	private double money;

	public Player getSource(){
		return base;
	}

	public double getMoney(){
		return money;
	}

	public void setMoney(double money){
		this.money = money;
	}
}
