/*
 * Holds one event type string, which getType and setType read and write.
 */
package com.galtavik.paction.dataModel;

public class EventBean {
    private String eventType;

    public String getType() {
        return eventType;
    }

    public void setType(String type) {
        this.eventType = type;
    }
}
