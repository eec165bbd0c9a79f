/*
 * Stand-in for Google Play services' Wearable Node: a device of the wearable network.
 */
package com.google.android.gms.wearable;

public class Node {

    private final String id;
    private final String displayName;

    public Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Node{" + id + ", " + displayName + "}";
    }
}
