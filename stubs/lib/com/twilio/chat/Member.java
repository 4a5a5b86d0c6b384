// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

public class Member {
    public enum UpdateReason {
    }

    private final String identity;
    private Long lastConsumedMessageIndex;

    Member(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    /** Null until the member has consumed a message. */
    public synchronized Long getLastConsumedMessageIndex() {
        return lastConsumedMessageIndex;
    }

    synchronized void consumed(long index) {
        if (lastConsumedMessageIndex == null || lastConsumedMessageIndex < index) lastConsumedMessageIndex = index;
    }
}
