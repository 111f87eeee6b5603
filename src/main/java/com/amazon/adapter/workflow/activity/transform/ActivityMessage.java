package com.amazon.adapter.workflow.activity.transform;

/**
 * One item handed from step to step of a workflow: its index, the payload and the key that
 * names what the payload holds.
 */
public class ActivityMessage {
    private final int id;
    private final Object payload;
    /**
     * All fields are final, so a message can't be changed after it is made.
     */
    private final String key;

    public ActivityMessage(int id, Object payload, String key) {
        this.id = id;
        this.payload = payload;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public Object getPayload() {
        return payload;
    }

    public String getKey() {
        return key;
    }
}
