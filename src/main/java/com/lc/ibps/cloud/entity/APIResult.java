package com.lc.ibps.cloud.entity;

/**
 * The JSON body of every answer: a state code, a message, the cause of a failure and the data.
 */
public class APIResult<T> {
    /**
     * A code such as StateEnum's; it stays 0 when never set, as in HoldProvider's results.
     */
    private int state;
    private String message;
    /**
     * Holds the failure text, such as joined validation errors; success leaves it null.
     */
    private String cause;
    private T data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
