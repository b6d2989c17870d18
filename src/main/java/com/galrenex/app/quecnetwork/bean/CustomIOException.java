/*
 * IOException whose toString returns only the message, without the class name prefix, so
 * concatenating or logging it shows just the text.
 */
package com.galrenex.app.quecnetwork.bean;

import java.io.IOException;

public class CustomIOException extends IOException {

    public CustomIOException() {
    }

    public CustomIOException(Throwable cause) {
        super(cause);
    }

    public CustomIOException(String message) {
        super(message);
    }

    public CustomIOException(String message, Throwable cause) {
        super(message, cause);
    }


    @Override
    public String toString() {
        return super.getMessage();
    }
}
