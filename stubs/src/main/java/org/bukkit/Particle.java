// Stand-in for org.bukkit.Particle: the particles the plugin spawns.
package org.bukkit;

public enum Particle { CLOUD }
