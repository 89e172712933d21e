/*
 * Holds the map-receive permission name as a string constant.
 */
package com.ralnevex.nycapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.freecodingtutorials.getgpscoord.permission.MAPS_RECEIVE";
    }
}
