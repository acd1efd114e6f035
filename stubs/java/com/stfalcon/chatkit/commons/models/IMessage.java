// Stand-in for chatkit's IMessage model interface (chatkit is not served here): the members the app's chat models implement.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
