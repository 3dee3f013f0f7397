package com.minono.mylist.objects;

/**
 * A feedback message stored under feedback/{uid}/{id}. outbox marks the user's own messages,
 * inbox the replies, and sent that the notification about it went out. idCloud is the node key,
 * set by the reader.
 */
public class Message {
    private String idCloud;
    private String text;
    private long date_time;
    private boolean outbox;
    private boolean inbox;
    private boolean sent;

    public Message() {
    }

    public String getIdCloud() {
        return idCloud;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate_time() {
        return date_time;
    }

    public void setDate_time(long date_time) {
        this.date_time = date_time;
    }

    public boolean isOutbox() {
        return outbox;
    }

    public void setOutbox(boolean outbox) {
        this.outbox = outbox;
    }

    public boolean isInbox() {
        return inbox;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
