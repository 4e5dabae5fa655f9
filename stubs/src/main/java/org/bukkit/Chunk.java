// Stand-in for org.bukkit.Chunk: every chunk is always loaded.
package org.bukkit;

public class Chunk {
    public boolean isLoaded() { return true; }
}
