// Stand-in for org.bukkit.Sound: the sounds the plugin plays.
package org.bukkit;

public enum Sound { BLOCK_ANVIL_DESTROY, BLOCK_ANVIL_USE, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK }
