/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.gism.sdk.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEvent {
    private final String name;
    public final Map<String, Object> values = new LinkedHashMap<>();

    GismEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + values;
    }
}
