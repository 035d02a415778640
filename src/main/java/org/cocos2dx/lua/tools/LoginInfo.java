/*
 * Collects device, network and telephony identifiers into one shared static JSON object, and
 * getPhoneInfo returns that object as text. getPhoneInfo runs init only while isNeedInit allows
 * it; isNeedInit counts calls and checks whether the stored device id is 14 to 17 digits. init
 * reads screen size, build fields, serial, IP, user agent, device id, IMSI and line number,
 * guarding the telephony reads with permission checks, and it calls getDeviceIds and getAndroidId,
 * which write their own keys. The OAID arrives separately: initMdidSdk registers a new instance as
 * the listener, and OnSupport adds the oaid key when the SDK calls back.
 */
package org.cocos2dx.lua.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo implements IIdentifierListener {

    /**
     * Builds one key-value fragment with the number quoted as a string, so key w and 720 give
     * "w":"720". No braces or commas are added, so callers join fragments themselves.
     */
    public static String jsonInt(String key, int value) {
        return "\"" + key + "\":" + "\"" + value + "\"";
    }

    /**
     * Builds the same fragment shape as jsonInt, but a null value becomes an empty quoted string
     * rather than the word null.
     */
    public static String jsonString(String key, String value) {
        if (value == null) {
            return "\"" + key + "\":" + "\"\"";
        }
        return "\"" + key + "\":" + "\"" + value + "\"";
    }

    /**
     * Holds the values read by init. Its device field decides whether a later getPhoneInfo call
     * runs init again.
     */
    private static PhoneInfo info = new PhoneInfo();
    public static PackageInfo pi;
    /**
     * Shared result written by init, getAndroidId and OnSupport. getPhoneInfo returns its text as
     * it stands at that moment.
     */
    public static JSONObject phoneinfo = new JSONObject();
    /**
     * Counts every call to isNeedInit, including calls that end up not running init.
     */
    private static int tryGetPhoneInfoCount = 0;

    private static boolean isNeedInit() {
        // 最多尝试5次
        if (tryGetPhoneInfoCount++ >= 5) {
            return false;
        }

        if (info.device == null) {
            return true;
        }

        Pattern p = Pattern.compile("[0-9]{14,17}");
        Matcher m = p.matcher(info.device);
        return !m.matches();

    }

    /**
     * Once isNeedInit refuses, the values collected so far are returned unchanged.
     */
    public static String getPhoneInfo(Context context) {
        if (isNeedInit()) {
            init(context);
        }
        return phoneinfo.toString();
    }

    /**
     * Fills info and phoneinfo step by step, and any exception skips the remaining steps. The
     * finally block then adds device, mobile and imsi as empty strings where they are missing, so
     * callers always find those keys.
     */
    public static void init(Context context) {
        try {
            // Keeps the package info with signatures in a public static field; nothing in this
            // class reads it.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            //屏幕宽高
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            info.height = metric.heightPixels;
            phoneinfo.put("height", info.height);
            info.width = metric.widthPixels;
            phoneinfo.put("width", info.width);
            //设备信息
            info.brand = Build.BRAND;
            phoneinfo.put("brand", info.brand);
            info.model = Build.MODEL;
            phoneinfo.put("model", info.model);
            phoneinfo.put("device_info", Build.DEVICE);
            phoneinfo.put("fingerprint", Build.FINGERPRINT);
            phoneinfo.put("board", Build.BOARD);
            phoneinfo.put("display", Build.DISPLAY);
            phoneinfo.put("hardware", Build.HARDWARE);
            phoneinfo.put("serial", getSerialNumber());
            // 非小米平台才获取android id
            if(!Tools.getChannel().contains("XiaoMi")) {
                // Only starts the SDK; the oaid key is added later by OnSupport, not by the return
                // value of this call.
                getDeviceIds(context);
                // getAndroidId already writes android_id itself, and this put stores the returned
                // value under the same key.
                phoneinfo.put("android_id", getAndroidId(context));
            }

            phoneinfo.put("ip", getIPAddress(context));

            phoneinfo.put("ua", getDeviceUA());

            // The id is also kept in info, so isNeedInit can judge it on the next getPhoneInfo
            // call.
            info.device = getCustomDeviceId(context);
            phoneinfo.put("device", info.device);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                // getSubscriberId may return null, and putting null removes the imsi key. From
                // Android 10 on it throws for apps without privileged phone state, and the number
                // below must still be read. The finally block then restores imsi as "".
                try {
                    info.imsi = tm.getSubscriberId();
                    phoneinfo.put("imsi", info.imsi);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }else {
                // When phone-state permission is missing, an imsi from an earlier successful pass
                // is kept, and only a missing key is filled with an empty string.
                if(!phoneinfo.has("imsi")){
                    phoneinfo.put("imsi","");
                }
            }

            // Any one of three permissions is enough to try reading the line number. A null number
            // is stored as an empty string, and a thrown exception is left to the outer catch.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
                            == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                            == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String l1No = tManager.getLine1Number();
                info.mobile = (l1No == null) ? "" : l1No;
                phoneinfo.put("mobile", info.mobile);
            }else {
                // As with imsi, a mobile value from an earlier pass survives when the permissions
                // are now missing.
                if(!phoneinfo.has("mobile")) {
                    phoneinfo.put("mobile", "");
                }
            }
            Log.i("LoginInfo", "init" + phoneinfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs after both success and failure, so the three keys are present even when an
            // early step threw.
            try {
                if(!phoneinfo.has("device")) {
                    phoneinfo.put("device", "");
                }
                if(!phoneinfo.has("mobile")) {
                    phoneinfo.put("mobile", "");
                }
                if(!phoneinfo.has("imsi")) {
                    phoneinfo.put("imsi", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取设备ID
     */
    public static void getDeviceIds(Context context) {
        // The SDK result code is only logged; the OAID itself comes through OnSupport on the
        // listener registered in initMdidSdk.
        int errCode = initMdidSdk(context);
        Log.d("LoginInfo", "return value: " + errCode);
    }

    /**
     * Picks one of three ways to read the serial by API level, and returns an empty string when
     * reflection or a permission check throws.
     */
    public static String getSerialNumber() {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android 9.0 及以上版本使用调用方式获取sn
                Class c = Build.class;
                Method get = c.getMethod("getSerial");
                // getSerial is static, so invoke ignores the Class object passed as its receiver.
                serial = (String) get.invoke(c);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                // android 7.1、8.0、8.1版本获取sn
                serial = Build.SERIAL;
            } else {// 7.0及以下版本通过反射调用
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            Log.e("org.cocos2dx.lua.tools.LoginInfo", "getSerialNumber Exception!" + e.getLocalizedMessage());
        }
        return serial;
    }

    /**
     * Returns the Android ID and mirrors it into phoneinfo under android_id; the finally step
     * leaves that key present even when the read fails.
     */
    public static String getAndroidId(Context context) {
        String androidid = "";
        try {
            androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if( androidid.equals("") ){
                phoneinfo.put("android_id", "");
            }else {
                phoneinfo.put("android_id", androidid);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (!phoneinfo.has("android_id")) {
                    phoneinfo.put("android_id", "");
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return androidid;
    }

    /**
     * Registers a new listener instance on each call. Every instance writes into the same static
     * phoneinfo, so it does not matter which instance answers.
     */
    private static int initMdidSdk(Context cxt) {
        // 注册监听函数
        return MdidSdkHelper.InitSdk(cxt, true, new LoginInfo());

    }

    // OAID 回调
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier, nothing is recorded, not even an empty oaid.
        if (_supplier == null) {
            return;
        }
        try {
            // The OAID is requested only from a supplier that reports support, and a null OAID is
            // stored as an empty string.
            if( _supplier.isSupported()) {
                oaid = _supplier.getOAID();
                Log.i("cxx", "oiad=====" + oaid);
                if (oaid == null) {
                    phoneinfo.put("oaid", "");
                } else {
                    phoneinfo.put("oaid", oaid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Whatever happened above, the oaid key ends up present. shutDown is called by
            // reflection when the supplier's class has a public method of that name; without one,
            // getMethod throws and the error is only logged.
            try {
                if(!phoneinfo.has("oaid")) {
                    phoneinfo.put("oaid", "");
                }
                Method shutDown = _supplier.getClass().getMethod("shutDown");
                if (shutDown != null)
                    shutDown.invoke(_supplier);
            } catch (JSONException es) {
                es.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("LoginInfo", "OnSupport" + phoneinfo.toString());
    }

    /**
     * Returns the IMEI when phone-state permission allows reading it. Otherwise it builds a
     * composite of I, brand, model, device and serial, and turns spaces into dashes: brand Foo,
     * model Bar 5, device bar and serial 123 give IFoo_Bar-5_bar_123.
     */
    public static String getCustomDeviceId(Context context) {
        String imei = "";
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {// 8.0以下版本
                    imei = tm.getDeviceId();
                } else {// 8.0及以上版本
                    Method myGetImei = tm.getClass().getMethod("getImei");
                    if (myGetImei != null) {
                        imei = (String) myGetImei.invoke(tm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null || "".equals(imei)) {
            String serial = getSerialNumber();
            // An empty or unknown serial is replaced by the Android ID, except on the marked
            // channel, where the serial text stays in the id as it is.
            if ((serial.equals("") || serial.equals("unknown")) && !Tools.getChannel().contains("XiaoMi")) {
                // 未获取到sn时使用androidid
                serial = getAndroidId(context);
            }
            imei = "I" + Build.BRAND + "_" + Build.MODEL + "_" + Build.DEVICE + "_"
                    + serial;
        }
        // Applies to both the IMEI and the composite id, so the returned value never contains
        // spaces.
        imei = imei.replaceAll(" ", "-");
        Log.i("cxx", "IMEINumber====" + imei);
        return imei;
    }

    /**
     * Returns the IPv4 address of a connected mobile or Wi-Fi network as text. It returns an empty
     * string without network-state permission, without a connection, on other network types, or on
     * failure.
     */
    public static String getIPAddress(Context context) {
        String ipaddress = "";
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager manager = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                        try {
                            // For mobile data, returns the first non-loopback IPv4 address on any
                            // interface in enumeration order, which is not necessarily the
                            // cellular interface.
                            for (Enumeration<NetworkInterface> en = NetworkInterface.
                                    getNetworkInterfaces(); en.hasMoreElements(); ) {
                                NetworkInterface intf = en.nextElement();
                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        ipaddress = inetAddress.getHostAddress();
                                        return ipaddress;
                                    }
                                }
                            }
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                        WifiManager wifiManager = (WifiManager) context.
                                getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        ipaddress = intIP2StringIP(wifiInfo.getIpAddress());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("org.cocos2dx.lua.tools.LoginInfo", "getIPAddress Exception!" + e.getLocalizedMessage());
        }

        return ipaddress;
    }

    /**
     * Reads the Wi-Fi integer low byte first, so 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Returns the VM's http.agent property, which is null when the property is unset.
     */
    public static String getDeviceUA() {
        String userAgent = "";
        try {
            userAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            Log.e("org.cocos2dx.lua.tools.LoginInfo", "getDeviceUA Exception!" + e.getLocalizedMessage());
        }
        return userAgent;
    }
    /**
     * Last OAID read by OnSupport, also kept outside the JSON.
     */
    public static String oaid = "";
}
