// Stand-in for Essentials' economy API: holds the running Essentials in a private static field.
package com.earth2me.essentials.api;

import net.ess3.api.IEssentials;

public class Economy {

	private static IEssentials ess;

	public static void setEss(IEssentials ess){
		Economy.ess = ess;
	}
}
