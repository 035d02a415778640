/*
 * Abstract Robolectric base for the activity tests. resetStatics clears the static state of the
 * activity, LoginInfo and QuickSDK before each test. launch builds the manifest's launcher
 * activity through its setup lifecycle. The other helpers grant permissions, build accounts, press
 * dialog buttons and collect the messages logged under a tag. What reached Lua is read back from
 * ShadowLog under Cocos2dxLuaJavaBridge.TAG, so lua() must drain the main looper before reading.
 */
package com.pririfen.third;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.LoginInfo;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: launches ThirdActivity as Android does and reads what reached Lua. The
 * activity's and the SDK's statics outlive a test, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    /**
     * Set by launch; tests drive the lifecycle further through it.
     */
    protected ActivityController<? extends ThirdActivity> controller;
    protected ThirdActivity activity;

    @Before
    public void resetStatics() {
        // has_login is private, so it is set by reflection; otherwise a true value left by a login
        // test would carry into the next test.
        ReflectionHelpers.setStaticField(ThirdActivity.class, "has_login", false);
        ReflectionHelpers.setStaticField(LoginInfo.class, "tryGetPhoneInfoCount", 0);
        // A fresh object, so keys written by an earlier test, such as oaid, are gone.
        LoginInfo.phoneinfo = new JSONObject();
        User.getInstance().setAccount(null);
        QuickSDK.getInstance().setShowExitDialog(false);
        // Clearing every notifier keeps callbacks from an earlier activity out of this test;
        // launch registers new ones.
        QuickSDK.getInstance().setInitNotifier(null).setLoginNotifier(null).setLogoutNotifier(null)
                .setSwitchAccountNotifier(null).setPayNotifier(null).setExitNotifier(null);
    }

    /** Launches the manifest's launcher activity, as Android does. */
    protected ThirdActivity launch(boolean phoneStateGranted) {
        // The grant is made before the activity is built, so the launch finds the permission
        // already held.
        if (phoneStateGranted)
            grant(Manifest.permission.READ_PHONE_STATE);
        // Going through the manifest's launcher intent tests the declared entry activity; if there
        // were none, the intent would be null and the next line would throw.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pririfen.third");
        try {
            // setup() runs create, start, postCreate, resume and visible, as a real launch does.
            controller = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(ThirdActivity.class), launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return activity = controller.get();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static UserInfo account(String uid, String token) {
        UserInfo account = new UserInfo();
        account.setUID(uid);
        account.setToken(token);
        return account;
    }

    /** Runs what was posted to the main looper, then returns all that reached Lua so far. */
    protected static List<String> lua() {
        // Idling first runs posted work such as queued Lua calls. The list returned holds the
        // test's whole history, not just the new messages.
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxLuaJavaBridge.TAG);
    }

    /** Presses a button of the dialog on screen, as a finger does. */
    protected static void click(int which) {
        // If no dialog was ever shown, getLatestAlertDialog is null and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling lets work that the button's handler posted finish before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }
}
