package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the script's end of the cocos2d-x Lua bridge: there is no script engine here, so
 * each call is logged under TAG as "function value", which is what the script would receive.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "cocos2dx-script";

    /**
     * This only logs and returns 0, whereas the engine's version is native and calls into Lua.
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + " " + value);
        return 0;
    }
}
