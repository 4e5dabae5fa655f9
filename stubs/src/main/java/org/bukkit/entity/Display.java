// Stand-in for org.bukkit.entity.Display: only its Billboard modes.
package org.bukkit.entity;

public final class Display {
    private Display() {}

    public enum Billboard { CENTER }
}
