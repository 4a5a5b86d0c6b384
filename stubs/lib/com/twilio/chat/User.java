// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

public class User {
    public enum UpdateReason {
    }

    private User() {
    }
}
