package com.lc.ibps.api.base.constants;

/**
 * States that an APIResult carries, each with its code and text.
 */
public enum StateEnum {
    /**
     * The code becomes APIResult.state.
     */
    SUCCESS(200, "Success"),
    BAD_REQUEST(400, "Bad request"),
    /**
     * DelayModeTest expects 409 with this text as the cause for a repeat within the time to live.
     */
    REQUEST_DUPLICATE(409, "Duplicate request");

    private final int code;
    private final String text;

    StateEnum(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
