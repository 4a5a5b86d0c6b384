// Stand-in for Twilio Chat's ChatClient (the SDK is not served and its chat lives on Twilio's
// servers). An in-memory chat shared by the whole process: the client's identity comes from the
// access token the app's server hands out (a JWT's grants.identity), every channel sid names a
// channel, and messages sent are kept in order per channel and handed to its listeners, so
// leaving a chat screen and coming back finds them again. Results arrive on the calling thread.
package com.twilio.chat;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

public class ChatClient {
    public enum ConnectionState {
        CONNECTED
    }

    public enum SynchronizationStatus {
    }

    public static class Properties {
        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    private static int logLevel;

    private final String identity;
    private final Channels channels = new Channels(this);
    private String token;

    private ChatClient(String token, String identity) {
        this.token = token;
        this.identity = identity;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void create(Context context, String accessToken, Properties properties,
                              CallbackListener<ChatClient> listener) {
        String identity = identityOf(accessToken);
        if (identity == null || identity.isEmpty()) {
            listener.onError(new ErrorInfo(20101, "Invalid Access Token"));
        } else {
            listener.onSuccess(new ChatClient(accessToken, identity));
        }
    }

    /** A JWT's grants.identity (or its sub); any other token is taken as the identity itself. */
    private static String identityOf(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return token;
        try {
            JSONObject payload = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            JSONObject grants = payload.optJSONObject("grants");
            String identity = grants != null ? grants.optString("identity") : "";
            return identity.isEmpty() ? payload.optString("sub") : identity;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMyIdentity() {
        return identity;
    }

    public Channels getChannels() {
        return channels;
    }

    public void updateToken(String accessToken, StatusListener listener) {
        token = accessToken;
        listener.onSuccess();
    }

    public void shutdown() {
        token = null;
    }
}
