/*
 * Checks the device report that LoginInfo builds. This covers the JSON from getPhoneInfo, its
 * reuse after five attempts or once an IMEI is found, the OAID callback that fills phoneinfo, the
 * JSON fragment helpers, the IP lookup on wifi and mobile, and the fallback device ID built from
 * Build fields. Robolectric shadows supply the values. Game.resetStatics clears the attempt count
 * and phoneinfo that LoginInfo keeps between calls.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.pririfen.third.Game;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

public class LoginInfoTest extends Game {

    /** Android 10 and up: the subscriber ID is for privileged apps alone. */
    @Implements(TelephonyManager.class)
    public static class PrivilegedSubscriberId extends ShadowTelephonyManager {
        @Implementation
        protected String getSubscriberId() {
            // Newer Android throws here, so getPhoneInfo must catch the exception and report imsi
            // as "".
            throw new SecurityException("READ_PRIVILEGED_PHONE_STATE");
        }
    }

    @Test
    @Config(shadows = PrivilegedSubscriberId.class)
    public void phoneInfoHasEveryKey() throws Exception {
        // ua is taken from this system property, so fixing it makes the value predictable.
        System.setProperty("http.agent", "Dalvik/2.1.0");
        launch(true);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
        // All seventeen keys must be present, even those whose values are empty.
        JSONObject info = new JSONObject(LoginInfo.getPhoneInfo(activity));
        List<String> keys = new ArrayList<>();
        info.keys().forEachRemaining(keys::add);
        assertEquals(new HashSet<>(Arrays.asList("height", "width", "brand", "model", "device_info", "fingerprint", "board", "display",
                "hardware", "serial", "android_id", "oaid", "ip", "ua", "device", "imsi", "mobile")), new HashSet<>(keys));
        // The OAID helper reports no support, so oaid is empty.
        assertEquals("", info.getString("oaid"));
        assertEquals("Dalvik/2.1.0", info.getString("ua"));
        assertEquals("13800000000", info.getString("mobile"));
        assertEquals("", info.getString("imsi"));
    }

    @Test
    public void initIsRetriedFiveTimesUntilAnImei() throws Exception {
        launch(true);
        List<String> brands = new ArrayList<>();
        // Calls one to five rebuild the report, so brand follows Build; from the sixth call on,
        // the fifth report is reused.
        for (int i = 1; i <= 6; i++) {
            ShadowBuild.setBrand("b" + i);
            brands.add(new JSONObject(LoginInfo.getPhoneInfo(activity)).getString("brand"));
        }
        assertEquals(Arrays.asList("b1", "b2", "b3", "b4", "b5", "b5"), brands);
        // Clearing the count and phoneinfo starts a new series.
        resetStatics();
        // With an IMEI, the device key holds it, and the report is reused from then on, so a later
        // brand change is not seen.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("123456789012345");
        assertEquals("123456789012345", new JSONObject(LoginInfo.getPhoneInfo(activity)).getString("device"));
        ShadowBuild.setBrand("c");
        // b6 is Build's brand left from the loop, read on the call that found the IMEI.
        assertEquals("b6", new JSONObject(LoginInfo.getPhoneInfo(activity)).getString("brand"));
    }

    /**
     * A fixed IdSupplier, used to drive OnSupport directly.
     */
    private static IdSupplier supplier(boolean supported, String oaid) {
        return new IdSupplier() {
            public boolean isSupported() {
                return supported;
            }

            public String getOAID() {
                return oaid;
            }
        };
    }

    @Test
    public void oaidCallbackWritesThePhoneInfo() throws Exception {
        // A null supplier writes nothing.
        new LoginInfo().OnSupport(true, null);
        assertFalse(LoginInfo.phoneinfo.has("oaid"));
        // Unsupported gives an empty oaid even though the supplier has a value.
        new LoginInfo().OnSupport(false, supplier(false, "x"));
        assertEquals("", LoginInfo.phoneinfo.getString("oaid"));
        new LoginInfo().OnSupport(true, supplier(true, "abc"));
        assertEquals("abc", LoginInfo.phoneinfo.getString("oaid"));
    }

    @Test
    public void fragmentsAndAddresses() throws Exception {
        // Values become quoted strings, ints included, and null becomes "".
        assertEquals("\"w\":\"720\"", LoginInfo.jsonInt("w", 720));
        assertEquals("\"k\":\"\"", LoginInfo.jsonString("k", null));
        launch(true);
        grant(Manifest.permission.ACCESS_NETWORK_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {10, 1, 2, 3}));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("10.1.2.3", LoginInfo.getIPAddress(activity));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile, the result depends on the host running the test, so only its form is checked:
        // empty, or a dotted IPv4 address that is not loopback.
        String mobile = LoginInfo.getIPAddress(activity);
        assertTrue(mobile, mobile.matches("|\\d+\\.\\d+\\.\\d+\\.\\d+") && !mobile.startsWith("127."));
    }

    @Test
    public void customDeviceIdIsBuiltWithoutAnImei() {
        // Launching without the phone permission leaves no IMEI, so the custom ID is built.
        launch(false);
        ShadowBuild.setBrand("A B");
        ShadowBuild.setModel("M 1");
        ShadowBuild.setDevice("dev");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        // Spaces become "-", the parts are joined with "_", and the result starts with "I". With
        // no serial, the Android ID comes last: "A B", "M 1", "dev", "aid" gives IA-B_M-1_dev_aid.
        assertEquals("IA-B_M-1_dev_aid", LoginInfo.getCustomDeviceId(activity));
        ShadowBuild.setSerial("SN 2");
        // Once a serial is set, it replaces the Android ID.
        assertEquals("IA-B_M-1_dev_SN-2", LoginInfo.getCustomDeviceId(activity));
    }
}
