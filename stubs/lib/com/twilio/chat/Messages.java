// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

import java.util.List;

public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** Adds the message after the others, tells the caller, then the channel's listeners. */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        Message message = channel.store.add(channel, channel.identity, options.body);
        if (message == null) {
            listener.onError(new ErrorInfo(50400, "User not member of channel"));
            return;
        }
        listener.onSuccess(message);
        for (ChannelListener l : channel.store.listeners) l.onMessageAdded(message);
    }

    /** The last count messages, oldest first. */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        listener.onSuccess(channel.store.last(count));
    }

    /** Marks every message read by this client's member; the result is the count left unread. */
    public void setAllMessagesConsumedWithResult(CallbackListener<Long> listener) {
        channel.store.consumeAll(channel.identity);
        listener.onSuccess(0L);
    }
}
