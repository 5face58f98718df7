/*
 * Immutable login result handed to the game. ChituConnectSDK.saveLoginData builds it from the
 * server's user record.
 */
package com.lorsadex.game.sdk.verify;

/**
 * The login result that the game receives.
 */
public class ChituToken {
    private final String uid;
    private final String username;
    private final String sessionId;
    private final String timestamp;

    public ChituToken(String uid, String username, String sessionId, String timestamp) {
        this.uid = uid;
        this.username = username;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints every field, session id included, and GameActivity writes this text to standard
        // output.
        return "ChituToken{uid=" + uid + ", username=" + username + ", sessionId=" + sessionId
                + ", timestamp=" + timestamp + "}";
    }
}
