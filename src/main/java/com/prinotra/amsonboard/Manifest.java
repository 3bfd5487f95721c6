/*
 * Exposes one permission name string as a constant inside a nested permission class.
 */
package com.prinotra.amsonboard;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.javapapers.currentlocationinmap.permission.MAPS_RECEIVE";
    }
}
