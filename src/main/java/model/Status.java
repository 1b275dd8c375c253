package model;

/**
 * Holds a message and a success flag. With no setters, both are fixed at construction.
 */
public class Status {

    private String message;
    private boolean success;

    public Status() { }

    public Status(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
