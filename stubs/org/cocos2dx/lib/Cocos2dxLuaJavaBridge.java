// Stand-in for the cocos2d-x Lua VM: what reaches Lua is logged under the tag "Lua", where
// Robolectric's ShadowLog keeps it for the start and the tests.
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Both calls here only log and return nothing, where cocos2d-x's are native calls into the Lua VM
 * that return an int.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "function " + luaFunctionId + ": " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + ": " + value);
    }
}
