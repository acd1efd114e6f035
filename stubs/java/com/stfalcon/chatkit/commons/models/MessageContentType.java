// Stand-in for chatkit's MessageContentType marker (chatkit is not served here): a message that may carry an image.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
