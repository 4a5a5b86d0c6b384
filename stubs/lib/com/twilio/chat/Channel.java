// Stand-in for Twilio Chat (the SDK is not served and its chat lives on Twilio's servers): see
// ChatClient.java for how the in-memory chat works.
package com.twilio.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** One client's view of a channel; what the channel holds is in its process-wide Store. */
public class Channel implements Parcelable {
    public enum ChannelType {
        PUBLIC, PRIVATE
    }

    public enum ChannelStatus {
        JOINED, NOT_PARTICIPATING
    }

    public enum UpdateReason {
    }

    /** Members, messages in the order sent, and listeners of one channel sid. */
    static final class Store {
        private static final Map<String, Store> ALL = new HashMap<>();

        static synchronized Store of(String sid) {
            return ALL.computeIfAbsent(sid, Store::new);
        }

        final String sid;
        final Set<ChannelListener> listeners = new CopyOnWriteArraySet<>();
        private final List<Member> members = new ArrayList<>();
        private final List<Message> messages = new ArrayList<>();

        private Store(String sid) {
            this.sid = sid;
        }

        synchronized List<Member> members() {
            return new ArrayList<>(members);
        }

        synchronized Member member(String identity) {
            for (Member m : members) if (m.getIdentity().equals(identity)) return m;
            return null;
        }

        /** The new member, or null when the identity is a member already. */
        synchronized Member join(String identity) {
            if (member(identity) != null) return null;
            Member m = new Member(identity);
            members.add(m);
            return m;
        }

        /** The sender has read what it sends. Null when the sender is no member. */
        synchronized Message add(Channel channel, String identity, String body) {
            Member m = member(identity);
            if (m == null) return null;
            Message message = new Message(channel, m, messages.size(), body);
            messages.add(message);
            m.consumed(message.getMessageIndex());
            return message;
        }

        synchronized List<Message> last(int count) {
            return new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
        }

        synchronized void consumeAll(String identity) {
            Member m = member(identity);
            if (m != null && !messages.isEmpty()) m.consumed(messages.size() - 1);
        }
    }

    final Store store;
    final String identity;
    private final Members members;
    private final Messages messages;

    Channel(Store store, String identity) {
        this.store = store;
        this.identity = identity;
        members = new Members(store);
        messages = new Messages(this);
    }

    public String getSid() {
        return store.sid;
    }

    public String getFriendlyName() {
        return store.sid;
    }

    public ChannelType getType() {
        return ChannelType.PRIVATE;
    }

    public ChannelStatus getStatus() {
        return store.member(identity) != null ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    public Members getMembers() {
        return members;
    }

    public Messages getMessages() {
        return messages;
    }

    public void addListener(ChannelListener listener) {
        store.listeners.add(listener);
    }

    /** Joins this client's identity; the channel's listeners hear of the new member. */
    public void join(StatusListener listener) {
        Member added = store.join(identity);
        listener.onSuccess();
        if (added != null) for (ChannelListener l : store.listeners) l.onMemberAdded(added);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store.sid);
        dest.writeString(identity);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(Store.of(in.readString()), in.readString());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
