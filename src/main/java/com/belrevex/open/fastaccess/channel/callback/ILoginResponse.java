/*
 * Receives validateSid's outcome on the main thread: success with the server's login data, or fail
 * with its message or a network error.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * Answer of the channel server's session validation.
 */
public interface ILoginResponse {
    void success(UserLoginResponse userLoginResponse);

    void fail(String msg);
}
