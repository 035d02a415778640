/*
 * A plain mutable holder of screen size and device and phone strings, with no behaviour.
 */
package org.cocos2dx.lua.tools;

/**
 * The device details that LoginInfo collects.
 */
public class PhoneInfo {
    public int height;
    public int width;
    public String brand;
    public String model;
    public String device;
    public String imsi;
    public String mobile;
}
