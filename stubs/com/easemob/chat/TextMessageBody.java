// Stands in for the Easemob chat SDK (com.easemob): the body of a text message.
package com.easemob.chat;

/**
 * Extends no MessageBody, unlike the SDK's TextMessageBody.
 */
public class TextMessageBody {

    private String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
