// Stand-in for the Facebook SDK's GameRequestContent: the message of a game request and its recipients.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

    private String message;
    private List<String> recipients;

    public String getMessage() {
        return message;
    }

    /** The recipients' ids, or null when the sender picks them in the dialog. */
    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
