/*
 * An interactive driver, not an assertion test: it launches the activity without the phone-state
 * permission, then reads commands from standard input one line at a time. A line either answers
 * the last permission request (allow or deny), hands the SDK an account, presses a dialog button,
 * or calls Class.method on one of the bridged classes with one optional argument. After each line
 * it prints every Lua message not yet shown, the open dialog if there is one, and whether the
 * activity is finishing. A failing line is reported and the loop carries on.
 */
package com.pririfen.third;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.quicksdk.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.tools.LoginInfo;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see README): launches ThirdActivity under Robolectric, then plays the Lua side and the
 * player from the lines on standard input until it ends. Surefire does not take it for a test.
 */
public class Start extends Game {
    /**
     * Only the public static methods of these classes can be called by name.
     */
    private static final List<Class<?>> BRIDGED = Arrays.asList(ThirdActivity.class, LuaFuncCallActivity.class, LoginInfo.class);

    @Test
    public void play() throws Exception {
        launch(false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Index of the first Lua message not yet printed; lua() returns the whole history every
        // time.
        int shown = 0;
        for (String line; (line = in.readLine()) != null; ) {
            try {
                // The limit of 2 keeps the argument whole: "account 1001 abc" gives ["account",
                // "1001 abc"].
                run(line.trim().split(" ", 2));
            } catch (InvocationTargetException e) {
                // A method that threw is reported with its own exception rather than the
                // reflection wrapper.
                System.out.println("failed: " + e.getCause());
            } catch (Exception e) {
                // Any other problem, such as an unknown name, a missing argument or a bad number,
                // is printed and reading goes on.
                System.out.println("can't use \"" + line + "\": " + e);
            }
            List<String> lua = lua();
            for (; shown < lua.size(); shown++)
                System.out.println("lua " + lua.get(shown));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing())
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            System.out.println("finishing " + activity.isFinishing());
        }
    }

    private void run(String[] words) throws Exception {
        // Null when the line has no argument; commands that need one then throw, and play reports
        // it.
        String argument = words.length > 1 ? words[1] : null;
        if (words[0].equals("allow") || words[0].equals("deny")) {
            // If nothing was requested, request is null and the command fails.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            // Every permission in the request gets the same answer.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            if (words[0].equals("allow")) {
                // The shadow grants them too, so later permission checks agree with the results
                // passed in.
                grant(request.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (words[0].equals("account")) {
            String[] account = argument.split(" ");
            User.getInstance().setAccount(account(account[0], account[1]));
        } else if (words[0].equals("click")) {
            // Any other word passes 0, which is not a button constant.
            click(argument.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : argument.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : 0);
        } else {
            // "ThirdActivity.sdkLogin" gives [ThirdActivity, sdkLogin]; a word without a dot gives
            // one element, and name[1] then throws.
            call(words[0].split("\\."), argument);
        }
    }

    /** Calls Class.method as the Lua bridge does: an int or a String from the argument, a Context gets the activity. */
    private void call(String[] name, String argument) throws Exception {
        // The first static method with that class and method name wins, so overloads are not told
        // apart.
        for (Class<?> type : BRIDGED)
            for (Method method : type.getMethods())
                if (type.getSimpleName().equals(name[0]) && method.getName().equals(name[1]) && Modifier.isStatic(method.getModifiers())) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++)
                        args[i] = types[i] == Context.class ? activity : types[i] == int.class ? Integer.parseInt(argument) : argument;
                    Object result = method.invoke(null, args);
                    // Void methods print nothing; a null result prints "returned null".
                    if (method.getReturnType() != void.class)
                        System.out.println("returned " + result);
                    return;
                }
        throw new NoSuchMethodException(String.join(".", name));
    }
}
