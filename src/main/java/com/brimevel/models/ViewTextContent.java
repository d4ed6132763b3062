/*
 * Plain mutable holder for four popup strings: title, message, submit label and cancel label. Each
 * is set and read on its own with no validation, and every field stays null until its setter is
 * called.
 */
package com.brimevel.models;

/**
 * simple pojo to define popup content.
 */
public class ViewTextContent {


    private String cancel;

    private String message;

    private String submit;

    private String title;

    public String getCancel() {
        return cancel;
    }

    public String getMessage() {
        return message;
    }

    public String getSubmit() {
        return submit;
    }

    public String getTitle() {
        return title;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
