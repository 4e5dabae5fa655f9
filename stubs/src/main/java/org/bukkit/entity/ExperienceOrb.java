// Stand-in for org.bukkit.entity.ExperienceOrb.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    private int experience;

    public ExperienceOrb(Location location) { super(location); }

    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
}
