/*
 * Carries five strings, notify_id, model_name, alert, message and notify_type, each with a plain
 * getter and setter.
 */
package com.galvovex.model;

public class NotifModel {
    /**
     * All fields start null and accept any value, including null; id and type are text, so
     * comparisons need equals rather than ==.
     */
    private String notify_id;
    private String model_name;
    private String alert;
    private String message;
    private String notify_type;

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
