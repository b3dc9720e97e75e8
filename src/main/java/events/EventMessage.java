package events;

import event.Event;

/**
 * A bus message: an int code and a text payload, plus the extras of {@link Event}.
 */
public class EventMessage extends Event {
    private final int code;
    private final String msg;

    public EventMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public int getWhat() {
        return code;
    }

    public int getType() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return msg;
    }
}
