// Stand-in for Lokalise's update error (over-the-air strings come from Lokalise's servers, which
// the host can't reach; the Lokalise stand-in never fails).
package com.lokalise.sdk;

public enum LokaliseUpdateError {
}
