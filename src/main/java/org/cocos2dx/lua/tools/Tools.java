/*
 * InitTools must run before getChannel, which reads the package manager through the stored
 * activity; call_lua needs no activity, only the Cocos2d-x GL thread.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Keeps the game's activity and sends events to the Lua side.
 */
public class Tools {
    /**
     * The Lua global function that takes the JSON events sent by call_lua.
     */
    public static final String LUA_EVENT_FUNCTION = "onJavaEvent";

    /**
     * One activity is shared by all callers, and each InitTools call replaces it.
     */
    private static Activity mActivity = null;

    public static void InitTools(Activity activity) {
        mActivity = activity;
    }

    /**
     * The channel name from the manifest's application meta-data "CHANNEL", "" when there is none.
     */
    public static String getChannel() {
        // If InitTools never ran, mActivity is null, and the exception that follows is caught, so
        // the result is "".
        try {
            Bundle meta = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String channel = meta == null ? null : meta.getString("CHANNEL");
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }

    public static void call_lua(final String json) {
        // Lua state is only touched from the GL thread, so the call is queued there instead of
        // being run on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_EVENT_FUNCTION, json);
            }
        });
    }

    /**
     * Nothing here opens a web view, so there is none to destroy.
     */
    public static void destroyWebView() {
    }
}
