/*
 * Drives ThirdActivity through launch, the runtime permission, SDK init, login, logout, payment,
 * role upload, exit and the lifecycle. Each outcome is checked either in the QuickSDK classes'
 * state or in the messages that reached Lua. SDK events are produced by fetching the notifiers the
 * activity registered and calling them directly, so each test first launches. Most tests register
 * Lua callback id 5, so login results arrive as "function 5: ..." lines.
 */
package com.pririfen.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;

import java.util.Arrays;

import org.cocos2dx.lua.tools.Tools;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ThirdActivityTest extends Game {
    /**
     * The openuid joins the channel type and the account id with "|": with Extend's type 3 it
     * reads "openuid=3|1001;token=abc".
     */
    private static final String LOGIN_OK = "function 5: event=succ;openuid=" + Extend.getInstance().getChannelType() + "|1001;token=abc";

    @Test
    public void launchWithPermissionInitsTheSdk() {
        launch(true);
        // A working getChannel shows that launch stored the activity, and that the manifest's
        // CHANNEL is QuickSDK.
        assertEquals("QuickSDK", Tools.getChannel());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(QuickSDK.getInstance().isLandScape());
        // SDK init success is observed only through this line, logged under the tag cxx.
        assertTrue(logs("cxx").contains("初始化成功==="));
        // Because the permission is already held, the activity asks for nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionAskedAtLaunchThenAllowed() {
        // Without the permission, launch asks for phone state and holds back SDK init until the
        // answer comes.
        ShadowActivity.PermissionsRequest request = shadowOf(launch(false)).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        assertFalse(logs("cxx").contains("初始化成功==="));
        // Only a grant starts the init.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(logs("cxx").contains("初始化成功==="));
    }

    /**
     * Launches, refuses the permission, and discards any activity started so far, so the next
     * getNextStartedActivity sees only what the dialog button starts.
     */
    private void deny() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch(false)).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(logs("cxx").contains("初始化成功==="));
        shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deniedPermissionOpensSettings() {
        deny();
        // Positive on the dialog shown after the refusal opens this app's settings page and closes
        // the game.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pririfen.third", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionCancelCloses() {
        deny();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Negative starts nothing but still closes the game.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initFailureTellsLogin() {
        launch(true);
        ThirdActivity.setThirdLoginCallback(5);
        // An init failure reaches Lua as a bare login failure, "event=fail" with no text.
        QuickSDK.getInstance().getInitNotifier().onFailed("no network", "");
        assertEquals(Arrays.asList("function 5: event=fail"), lua());
    }

    @Test
    public void loginSucceeds() {
        launch(true);
        ThirdActivity.setThirdLoginCallback(5);
        User.getInstance().setAccount(account("1001", "abc"));
        // hasLogin turns true only once lua() runs the main looper, so the success is handled in
        // posted work and not inside sdkLogin.
        ThirdActivity.sdkLogin();
        assertFalse(ThirdActivity.hasLogin());
        assertEquals(Arrays.asList(LOGIN_OK), lua());
        assertTrue(ThirdActivity.hasLogin());
    }

    @Test
    public void loginFails() {
        launch(true);
        ThirdActivity.setThirdLoginCallback(5);
        // resetStatics left no account, so the login fails.
        ThirdActivity.sdkLogin();
        assertEquals(Arrays.asList("function 5: event=fail;登录失败"), lua());
        assertFalse(ThirdActivity.hasLogin());
    }

    @Test
    public void accountSwitchLogsIn() {
        launch(true);
        ThirdActivity.setThirdLoginCallback(5);
        // A switched account gives the same message as a fresh login.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(account("1001", "abc"));
        assertEquals(Arrays.asList(LOGIN_OK), lua());
    }

    @Test
    public void logoutGoesBackToHall() {
        launch(true);
        ThirdActivity.sdkLogout();
        // Logout does not use callback 5; it sends back_to_hall through onJavaEvent.
        assertEquals(Arrays.asList(Tools.LUA_EVENT_FUNCTION + ": {\"event\":\"back_to_hall\"}"), lua());
    }

    @Test
    public void payOutcomesReachLua() {
        launch(true);
        // A ";"-separated key=value order string: price 6.00 becomes an amount of 6.0, and user_id
        // becomes the role ID.
        ThirdActivity.sdkPay("price=6.00;order_id=o1;ware_name=gems;product_id=p1;user_name=ann;user_id=r1;user_level=3;vip_level=1;diamond_num=50;tranferData=x");
        assertEquals(6.0, Payment.getInstance().getOrderInfo().getAmount(), 0);
        assertEquals("r1", Payment.getInstance().getGameRoleInfo().getGameRoleID());
        // Payment.pay already reported o1 as failed, so Lua sees three outcomes in order: failure
        // for o1, success for o2 and cancel for o3.
        QuickSDK.getInstance().getPayNotifier().onSuccess("p1", "o2", "x");
        QuickSDK.getInstance().getPayNotifier().onCancel("o3");
        // The strings are compared whole, so key order matters; only payinfo and orderId differ
        // between outcomes.
        String pay = Tools.LUA_EVENT_FUNCTION + ": {\"paycode\":\"0\",\"payinfo\":\"%s\",\"paytype\":\"YJMengXiangHeLi\",\"event\":\"paypoint\",\"orderId\":\"%s\"}";
        assertEquals(Arrays.asList(String.format(pay, "支付失败", "o1"), String.format(pay, "支付成功", "o2"), String.format(pay, "支付取消", "o3")), lua());
    }

    @Test
    public void roleDataReachesTheSdk() {
        launch(true);
        String role = "{\"type\":\"%s\",\"roleID\":\"%s\",\"roleName\":\"ann\",\"userLevel\":\"3\",\"vipLevel\":\"1\"}";
        // CREATE_ROLE sets the create flag and level_up clears it; each accepted upload replaces
        // the role that User holds.
        ThirdActivity.uploadUserData(String.format(role, "CREATE_ROLE", "r1"));
        assertEquals("r1", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isCreateRole());
        ThirdActivity.uploadUserData(String.format(role, "level_up", "r2"));
        assertEquals("r2", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertFalse(User.getInstance().isCreateRole());
        // A record that lacks the other fields, and text that is not JSON, both leave the last
        // role in place.
        ThirdActivity.uploadUserData("{\"type\":\"create_role\",\"roleID\":\"r3\"}");
        ThirdActivity.uploadUserData("not json");
        assertEquals("r2", User.getInstance().getGameRoleInfo().getGameRoleID());
    }

    @Test
    public void exitWithTheChannelDialog() {
        launch(true);
        // When the channel shows its own exit dialog, the game shows none and finishes at once.
        QuickSDK.getInstance().setShowExitDialog(true);
        ThirdActivity.sdkExit();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogConfirmsAndCancels() {
        launch(true);
        ThirdActivity.sdkExit();
        // Otherwise the game shows its own dialog; negative keeps the game running and positive
        // finishes it.
        assertEquals("退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        ThirdActivity.sdkExit();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        launch(true);
        // onCreate, onStart and onResume come from setup. Each later step, including newIntent and
        // onActivityResult, must reach the SDK exactly once and in order.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy"), logs("QuickSDK"));
    }

    @Test
    public void initSdkParsesOnTheUiThread() {
        launch(true);
        // There is no assertion: the test passes if valid, malformed and null strings are all
        // handled without throwing once the looper runs.
        ThirdActivity.initSDK("a=1;b=2");
        ThirdActivity.initSDK("bad");
        ThirdActivity.initSDK(null);
        lua();
    }
}
