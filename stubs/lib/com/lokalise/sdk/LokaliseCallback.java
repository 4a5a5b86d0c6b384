// Stand-in for Lokalise's update callback (over-the-air strings need Lokalise's servers).
package com.lokalise.sdk;

public interface LokaliseCallback {
    void onUpdated(long oldBundleId, long newBundleId);

    void onUpdateNotNeeded();

    void onUpdateFailed(LokaliseUpdateError error);
}
