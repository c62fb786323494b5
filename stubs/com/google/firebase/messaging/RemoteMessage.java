package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the push server cannot be reached here):
 * a run builds one and delivers it to the messaging service as the server would.
 */
public class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, Notification notification, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.notification = notification;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String body;
        private final String sound;
        private final String clickAction;

        public Notification(String body, String sound, String clickAction) {
            this.body = body;
            this.sound = sound;
            this.clickAction = clickAction;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
