// Stand-in for chatkit's IUser model interface (chatkit is not served here): the members the app's chat models implement.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
