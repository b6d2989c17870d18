/*
 * Result of a session send. It holds an error code plus, depending on the constructor, an
 * exception or a remaining message. isSuccess is true only for code 0.
 */
package com.galrenex.sdk.iot.protocol.inter.session.bean;

import com.galrenex.sdk.iot.protocol.inter.model.data.MessageModel;

import java.io.Closeable;
import java.io.IOException;

public class Response implements Closeable {

    int errorCode;

    Exception exception;

    private MessageModel remainMsg;

    public Response(int errorCode) {
        this.errorCode = errorCode;
    }

    public Response(int errorCode, Exception exception) {
        this.errorCode = errorCode;
        this.exception = exception;
    }

    /**
     * Only this constructor sets remainMsg; with the others, remainedMsgContent() returns null.
     */
    public Response(int errorCode, MessageModel remainMsg) {
        this.errorCode = errorCode;
        this.remainMsg = remainMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public MessageModel remainedMsgContent() {
        return remainMsg;
    }

    @Override
    public void close() throws IOException {
    }

    public boolean isSuccess(){
        return errorCode == 0;
    }
}
