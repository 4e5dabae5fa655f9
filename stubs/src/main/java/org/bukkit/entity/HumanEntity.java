// Stand-in for org.bukkit.entity.HumanEntity: who clicks in and closes inventories.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {
    public HumanEntity(Location location) { super(location); }
}
