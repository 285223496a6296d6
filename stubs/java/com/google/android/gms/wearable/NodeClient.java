// Stands in for Google Play services' Wearable API and the paired watch
// (Play services can't run here).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    /** One node while the system property watch.name is set, none otherwise. */
    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        final String name = System.getProperty("watch.name");
        if (name != null) {
            nodes.add(new Node() {
                @Override
                public String getId() {
                    return "watch-" + name;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }
            });
        }
        return Tasks.forResult(nodes);
    }

    /** Id of the connected watch, or null when none. */
    static String connectedNodeId() {
        String name = System.getProperty("watch.name");
        return name == null ? null : "watch-" + name;
    }
}
