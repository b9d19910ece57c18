/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.gism.sdk.event;

public class CustomGismEvent extends GismEvent {
    public CustomGismEvent() {
        super("custom");
    }
}
