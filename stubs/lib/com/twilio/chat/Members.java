// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

import java.util.List;

public class Members {
    private final Channel.Store store;

    Members(Channel.Store store) {
        this.store = store;
    }

    public List<Member> getMembersList() {
        return store.members();
    }
}
