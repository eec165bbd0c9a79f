/*
 * Stand-in for Google Play services' Wearable CapabilityApi: answers from the nodes registered
 * with registerNode (none unless code registers one), as the wearable network would.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CapabilityApi {

    public static final int FILTER_ALL = 0;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public interface GetCapabilityResult {
        Status getStatus();

        CapabilityInfo getCapability();
    }

    private final Map<String, Set<Node>> nodes = new HashMap<>();

    /** A node of the network advertises the capability. */
    public synchronized void registerNode(String capability, Node node) {
        nodes.computeIfAbsent(capability, k -> new LinkedHashSet<>()).add(node);
    }

    /** The node stops advertising the capability. */
    public synchronized void unregisterNode(String capability, Node node) {
        nodes.getOrDefault(capability, new LinkedHashSet<>()).remove(node);
    }

    public void addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
    }

    public synchronized PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        final CapabilityInfo info = new CapabilityInfo(new LinkedHashSet<>(nodes.getOrDefault(capability, new LinkedHashSet<>())));
        return new PendingResult<GetCapabilityResult>(new GetCapabilityResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }

            @Override
            public CapabilityInfo getCapability() {
                return info;
            }
        });
    }
}
