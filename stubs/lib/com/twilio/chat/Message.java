// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

import java.util.Date;

public class Message {
    public enum UpdateReason {
    }

    public static class Options {
        String body;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        /** The in-memory chat keeps no files: a media message is sent with no body. */
        public Options withMedia(java.io.InputStream media, String contentType) {
            return this;
        }
    }

    private final Channel channel;
    private final Member member;
    private final long index;
    private final String body;
    private final Date dateCreated = new Date();

    Message(Channel channel, Member member, long index, String body) {
        this.channel = channel;
        this.member = member;
        this.index = index;
        this.body = body;
    }

    public static Options options() {
        return new Options();
    }

    public String getMessageBody() {
        return body;
    }

    public Member getMember() {
        return member;
    }

    public Channel getChannel() {
        return channel;
    }

    public long getMessageIndex() {
        return index;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }
}
