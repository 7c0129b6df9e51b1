// Stand-in for the AWS SDK's Regions: the one region the app names.
package com.amazonaws.regions;

public enum Regions {

    CA_CENTRAL_1("ca-central-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public static Regions fromName(String regionName) {
        for (Regions region : values()) {
            if (region.name.equals(regionName)) {
                return region;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + regionName + " value!");
    }
}
