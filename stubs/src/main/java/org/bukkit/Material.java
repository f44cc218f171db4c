// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public enum Material {
	DIAMOND, GOLD_INGOT, IRON_INGOT
}
