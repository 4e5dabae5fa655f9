// Stand-in for org.bukkit.event.EventPriority: handlers run in this order, LOWEST first.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
