// Stand-in for the Flic 2 button SDK, io.flic.flic2libandroid (not served): see Flic2Manager.java.
package io.flic.flic2libandroid;

/** A button's battery reading. */
public class BatteryLevel {
    private final int estimatedPercentage;

    public BatteryLevel(int estimatedPercentage) {
        this.estimatedPercentage = estimatedPercentage;
    }

    public int getEstimatedPercentage() {
        return estimatedPercentage;
    }
}
