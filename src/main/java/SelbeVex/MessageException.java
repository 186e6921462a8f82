/*
 * A DriverIoException subtype that can be built with or without a detail message.
 */
package SelbeVex;

public class MessageException extends DriverIoException {
    public MessageException() {
    }

    public MessageException(String msg) {
        super(msg);
    }
}
