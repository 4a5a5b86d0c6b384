// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

import java.util.HashMap;
import java.util.Map;

public class Channels {
    private final ChatClient client;
    private final Map<String, Channel> channels = new HashMap<>();

    Channels(ChatClient client) {
        this.client = client;
    }

    /** Every sid names a channel; the same client gets the same Channel object for it. */
    public void getChannel(String channelSid, CallbackListener<Channel> listener) {
        Channel channel;
        synchronized (channels) {
            channel = channels.get(channelSid);
            if (channel == null) {
                channel = new Channel(Channel.Store.of(channelSid), client.getMyIdentity());
                channels.put(channelSid, channel);
            }
        }
        listener.onSuccess(channel);
    }
}
