/*
 * A callback contract: OnLuaEvent gets the event name and message and returns the reply string.
 */
package org.cocos2dx.lua.tools;

/**
 * Answers an event that Lua sends through LuaFuncCallActivity.dispatchLuaEvent.
 */
public interface LuaEventListener {
    public String OnLuaEvent(String event, String msg);
}
