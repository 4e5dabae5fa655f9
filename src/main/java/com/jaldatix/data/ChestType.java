/*
 * Fixed set of chest tiers, each pairing a display label with a base and a boost multiplier;
 * PREMIUM doubles both of NORMAL's values.
 */
package com.jaldatix.data;

public enum ChestType {
    
    NORMAL("Normal", 1.0, 2.0),
    PREMIUM("Premium", 2.0, 4.0);
    
    private final String displayName;
    private final double baseMultiplier;
    private final double boostMultiplier;
    
    ChestType(String displayName, double baseMultiplier, double boostMultiplier) {
        this.displayName = displayName;
        this.baseMultiplier = baseMultiplier;
        this.boostMultiplier = boostMultiplier;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public double getBaseMultiplier() {
        return baseMultiplier;
    }
    
    public double getBoostMultiplier() {
        return boostMultiplier;
    }
    
    public static ChestType fromString(String name) {
        try {
            // Matching ignores case, so "premium" gives PREMIUM; an unknown or null name throws
            // inside the try and falls back to NORMAL.
            return ChestType.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return NORMAL;
        }
    }
}
