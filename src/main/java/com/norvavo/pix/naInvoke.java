/*
 * Passes one string from Java to the Lua script's global naInvoke function.
 */
package com.norvavo.pix;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The script's side of AppActivity.doCallbackImpl: each JSON message goes to the script's global
 * function of the same name.
 */
public class naInvoke {
    public static void doCallback(String content) {
        // content goes through unchanged as the function's only argument.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("naInvoke", content);
    }
}
