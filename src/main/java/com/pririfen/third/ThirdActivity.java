/*
 * Bridges the Lua game scripts and the QuickSDK channel SDK inside the game's main activity. On
 * API 23 and above, onCreate requests the phone-state permission before it registers the SDK
 * notifiers and initialises the SDK; on older systems it does this at once. Static entry points
 * called from Lua (sdkLogin, sdkLogout, sdkPay, sdkExit, uploadUserData) use the static activity
 * reference and mostly post their SDK calls to the UI thread, so onCreate must have run before any
 * of them. Login and init results return to Lua through postEvent, uiHandler and the callback id
 * stored by setThirdLoginCallback, as "key=value;" strings, while logout and pay results are sent
 * straight to Lua as JSON through Tools.call_lua. Every lifecycle callback is forwarded to the SDK
 * after the superclass call.
 */
package com.pririfen.third;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.cocos2dx.lua.tools.Tools;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends LuaFuncCallActivity
{
    /**
     * Lua function handle that uiHandler calls for init failure, login failure and login success;
     * it stays -1 until setThirdLoginCallback is called, and it is read when each message is
     * handled.
     */
    private static int thirdLoginCallback =-1;
    private static int thirdLogoutCallback =-1;
    /**
     * Set in onCreate and read by every static entry point, so those calls need an activity to
     * have been created first; a newly created instance replaces the reference.
     */
    private static Activity mActivity = null;
    private static Context mContext = null;
    String mPackName;
    private static boolean has_login = false;
    private static boolean paramInited = false;

    private static final int mRequestCode = 1;  //判断权限申请时候用的。
    AlertDialog mPermissionDialog;   //当用户勾选了不再询问之后，就用这个给用户提示，
    List<String> mPermissionList = new ArrayList<>();  //申请的权限

    private String[] permissions = new String[]  //Android6.0之后需要动态申请的权限，这里可以自己添加自己需要的权限。
            {
                    // 获取手机状态权限
                    Manifest.permission.READ_PHONE_STATE
            };

    /**
     * Values used as Message.what between postEvent and uiHandler; the handler matches INIT_FAIL,
     * LOGIN_FAIL and LOGIN_SUCC.
     */
    class EventCode {
        public static final int INIT_FAIL = 1;
        public static final int LOGIN_FAIL = 2;
        public static final int LOGIN_SUCC = 3;
        public static final int LOGOUT = 4;
    };
    private static Handler uiHandler = null;
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        mActivity = this;
        mContext = this;
        mPackName = this.getPackageName();
        // The handler runs on the main looper, so Lua callbacks fire on the UI thread whichever
        // thread the SDK notifiers use. Every message from postEvent carries a bundle under
        // "msg".
        uiHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData() == null)
                    return ;
                // An init failure reaches the login callback as a bare "event=fail", without the
                // message text that a login failure appends after the semicolon.
                if(msg.what == EventCode.INIT_FAIL){
                    callbackLuaFunc(thirdLoginCallback, "event=fail");
                }else if(msg.what == EventCode.LOGIN_FAIL){
                    String paramStr = "event=fail;"+msg.getData().getString("msg");
                    callbackLuaFunc(thirdLoginCallback, paramStr);
                }else if(msg.what == EventCode.LOGIN_SUCC){
                    // This is set true only here, on the main thread, after a login or an account
                    // switch succeeds; a logout sets it false.
                    has_login = true;
                    // With the payload built in the login notifier, Lua receives for example
                    // "event=succ;openuid=5|abc;token=xyz" when the channel type is 5, the uid is
                    // abc and the token is xyz.
                    String paramStr = "event=succ;"+msg.getData().getString("msg");
                    callbackLuaFunc(thirdLoginCallback, paramStr);
                }
            }
        };

        // Runtime permissions exist only from API 23, so there the SDK init waits for the
        // permission flow, while older systems initialise right away.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            initPermission();
        }else {
            // Notifiers are registered before init so that the init outcome already has a
            // listener.
            initQkNotifiers();
            Sdk.getInstance().init(mActivity,"YOUR_QK_APP_KEY","YOUR_QK_APP_ID");
        }

        QuickSDK.getInstance().setIsLandScape(true);//设置横屏

        // This runs on every path, including while a permission request is still pending, so it
        // can come before Sdk.init.
        Sdk.getInstance().onCreate(mActivity);
    }

    /**
     * Collects the permissions not yet granted. If any are missing it requests them and leaves
     * init to onRequestPermissionsResult; otherwise it registers the notifiers and initialises the
     * SDK immediately.
     */
    private void initPermission(){
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        try {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);//添加还未授予的权限
                }
            }
            //申请权限
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                // The whole permissions array is requested rather than only mPermissionList, so
                // the result callback gets a grant result for every entry.
                ActivityCompat.requestPermissions(mActivity, permissions, mRequestCode);
            }else{
                //说明权限都已经通过，可以做你想做的事情去
                initQkNotifiers();
                Sdk.getInstance().init(mActivity,"YOUR_QK_APP_KEY","YOUR_QK_APP_ID");
            }
        }catch (Exception exception){
            Log.i("cxx", "exception=="+exception.getMessage());
            // If the check threw partway, mPermissionList holds only the entries found before the
            // failure; when it is empty, neither a request nor SDK init happens on this path.
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                ActivityCompat.requestPermissions(mActivity, permissions, mRequestCode);
            }
        }
    }

    /**
     * Chains all notifier setters on the QuickSDK singleton. Login and account-switch successes
     * both become LOGIN_SUCC events. Logout success and pay results skip uiHandler and call Lua
     * directly. The cancel handlers for login and switch do nothing, so Lua gets no event in those
     * cases.
     */
    private void initQkNotifiers(){
        //初始化SDK回调
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i("cxx", "初始化成功===");
            }

            @Override
            public void onFailed(String message, String trace) {
                postEvent("初始化失败", EventCode.INIT_FAIL);
                Log.i("cxx", "初始化失败==="+message);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                int channelType = Extend.getInstance().getChannelType();
                Log.i("cxx", "ChannelType==="+channelType);
                // Channel type and uid are joined by "|" inside the openuid value, so Lua must
                // split on ";" first and on "|" second.
                final String payload = "openuid="+channelType+"|"+userInfo.getUID()+";token="+userInfo.getToken();
                postEvent(payload, EventCode.LOGIN_SUCC);
            }

            @Override
            public void onFailed(String message, String trace) {
                postEvent("登录失败", EventCode.LOGIN_FAIL);
                Log.i("cxx", "登录失败==="+message);
            }

            @Override
            public void onCancel() {

            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // Sends back_to_hall straight through Tools.call_lua rather than through
                // uiHandler.
                has_login = false;
                Tools.call_lua("{\"event\":\"back_to_hall\"}");
                Log.i("cxx", "logout==========success=");
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.i("cxx", "logout fail==========message="+message+",trace="+trace);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                int channelType = Extend.getInstance().getChannelType();
                Log.i("cxx", "switch ChannelType==="+channelType);
                final String payload = "openuid="+channelType+"|"+userInfo.getUID()+";token="+userInfo.getToken();
                // A successful account switch sends the same event as a login, so Lua cannot tell
                // the two apart.
                postEvent(payload, EventCode.LOGIN_SUCC);
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.i("cxx", "switch fail==========message="+message+",trace="+trace);
            }

            @Override
            public void onCancel() {

            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String productId, String orderId, String extrasParams) {
                // Every pay outcome sends paycode "0", so Lua can tell success, failure and cancel
                // apart only by the payinfo text.
                uploadPayInfo("0","支付成功", "YJMengXiangHeLi",orderId);
                Log.i("cxx", "支付成功==");
            }

            @Override
            public void onFailed(String orderId, String message, String exception) {
                uploadPayInfo("0","支付失败", "YJMengXiangHeLi",orderId);
                Log.i("cxx", "支付失败===="+message);
            }

            @Override
            public void onCancel(String orderId) {
                uploadPayInfo("0","支付取消", "YJMengXiangHeLi",orderId);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                Log.i("cxx", "exit==========onSuccess=");
                // Finishes the activity held in mActivity once the SDK reports that exit
                // succeeded.
                mActivity.finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.i("cxx", "exit fail==========message="+message+",trace="+trace);
            }
        });
    }

    /**
     * Returns true only when param is non-null and ParseParamString.parse returns a table. The
     * do/while(false) lets the break jump straight to the return, and the parsed values are not
     * kept.
     */
    private static boolean initSdkParam(String param){
        boolean paramValid = false;

        if( param == null )
            return false;

        do {
            Hashtable<String, String> params = ParseParamString.parse(param, ";"); //解析参数

            //参数解析失败
            if (params == null)
                break;

            paramValid = true;
        }while ( false );
        return paramValid;
    }

    /**
     * Runs the parameter parse on the UI thread. The boolean result is not used, and no SDK call
     * is made here.
     */
    public static void initSDK(final String param){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSdkParam(param);
            }
        });


    }

    private static void login(){
        // Posted to the UI thread so that the SDK login call runs there whatever thread Lua calls
        // from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().login(mActivity);
            }
        });
    }

    public static void sdkLogout(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(mActivity);
            }
        });
    }

    /**
     * Wraps the text in a Bundle under "msg" with what set to the event code. uiHandler is created
     * in onCreate, so this needs onCreate to have run.
     */
    private static void postEvent(String msg, int eventType){
        Message message = new Message();
        message.what = eventType;
        Bundle b = new Bundle();
        b.putString("msg",msg);
        message.setData(b);
        uiHandler.sendMessage(message);
    }

    /**
     * The handler reads this field when it handles each message, so it must be set before sdkLogin
     * for a login result to reach the intended Lua function.
     */
    public static void setThirdLoginCallback(int loginCallback){
        thirdLoginCallback = loginCallback;
    }

    public static void setThirdLogoutCallBack(int  logoutCallback){
        thirdLogoutCallback = logoutCallback;
    }

    public static void sdkLogin(){
        login();
    }

    /**
     * Returns null for a null string or a failed parse; otherwise it returns the table that
     * ParseParamString builds from the ";"-separated text.
     */
    private static Hashtable<String, String> parsePayParam(String param){
        if(param == null)
            return null;

            Hashtable<String, String> params = ParseParamString.parse(param, ";"); //解析参数
            //参数解析失败
            if (params == null)
                return null;

            return params;
    }


    /**
     * Reads the Lua-side keys and maps them to SDK fields, for example ware_name to goods name,
     * diamond_num to game balance and tranferData to extras; a missing key gives null for that
     * field. Parsing happens on the caller's thread, and only the pay call is posted to the UI
     * thread. Example: "price=6;order_id=A1;ware_name=Gem;product_id=g1" pays 6.0 for order A1.
     */
    public static void sdkPay(String strParams){
        Map<String, String> params = parsePayParam(strParams);
        final String price = params.get("price");
        final String cpOrderId = params.get("order_id");
        final String goodsName = params.get("ware_name");
        final String goodsId = params.get("product_id");
        final String roleName = params.get("user_name");
        final String roleId = params.get("user_id");
        final String userLevel = params.get("user_level");
        final String vipLevel = params.get("vip_level");
        final String gameBalance = params.get("diamond_num");
        final String extras = params.get("tranferData");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay(price, cpOrderId,goodsName, goodsId, roleName, roleId, userLevel, vipLevel, gameBalance, extras);
            }
        });
    }

    /**
     * Builds the role info with server id "0" and fixed names, and the order with a count of 1.
     * price must parse as a decimal, because Double.parseDouble throws on other text; for example
     * "6.00" becomes an amount of 6.0.
     */
    public static void pay(String price, String cpOrderId, String goodsName, String goodsId, String roleName, String roleId, String userLevel, String vipLevel,
                          String gameBalance,String extras) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID("0");
        gameRoleInfo.setServerName("无");
        gameRoleInfo.setGameRoleName(roleName);// 游戏角色名称
        gameRoleInfo.setGameRoleID(roleId);// 游戏角色id
        gameRoleInfo.setGameUserLevel(userLevel);//游戏角色等级
        gameRoleInfo.setVipLevel(vipLevel);//游戏角色vip等级
        gameRoleInfo.setGameBalance(gameBalance);//玩家所拥有的游戏币余额
        gameRoleInfo.setPartyName("无");// 如果没有帮派，此项设置为"无"

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(cpOrderId);// 设置订单ID，此参数必传,*****非常重要****。
        orderInfo.setGoodsName(goodsName);
        orderInfo.setCount(1);//此参数必传
        orderInfo.setAmount(Double.parseDouble(price));//此参数必传
        orderInfo.setGoodsID(goodsId);// 此参数必传
        orderInfo.setExtrasParams(extras);// 此参数选传

        Payment.getInstance().pay(mActivity, orderInfo, gameRoleInfo);
    }

    /**
     * Expects a JSON object with type, roleID, roleName, userLevel and vipLevel; getString throws
     * for any missing key, and the catch then returns without calling the SDK. A type of
     * "create_role" in any letter case marks a role creation, and any other type marks an update.
     * Fields the JSON does not carry are set to fixed values.
     */
    public static void uploadUserData(String jsonString){
        Log.i("cxx", "uploadUserData=="+jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String type = jsonObject.getString("type");
            String roleId = jsonObject.getString("roleID");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("userLevel");
            String vipLevel = jsonObject.getString("vipLevel");
            boolean isCreateRole = false;
            if (type.equalsIgnoreCase("create_role")) {
                // 创建角色的时候
                isCreateRole = true;
            }
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID("0");// 服务器ID
            gameRoleInfo.setServerName("无");// 服务器名称
            gameRoleInfo.setGameRoleName(roleName);// 游戏角色名称
            gameRoleInfo.setGameRoleID(roleId);// 游戏角色id
            gameRoleInfo.setGameUserLevel(roleLevel);//游戏角色等级
            gameRoleInfo.setVipLevel(vipLevel);//游戏角色vip等级
            gameRoleInfo.setGameBalance("5000");//玩家所拥有的游戏币余额
            gameRoleInfo.setPartyName("无");// 如果没有帮派，此项设置为"无"
            gameRoleInfo.setRoleCreateTime("无");// 角色创建时间
            gameRoleInfo.setPartyId("0");//帮派id
            gameRoleInfo.setGameRoleGender("无");//性别
            gameRoleInfo.setGameRolePower("0");//角色战斗力
            gameRoleInfo.setPartyRoleId("0"); //角色在帮派中的id
            gameRoleInfo.setPartyRoleName("无");//角色在帮派中的名称
            gameRoleInfo.setProfessionId("0");//角色职业id
            gameRoleInfo.setProfession("无");//角色职业名称
            gameRoleInfo.setFriendlist("无");//好友关系列表

            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, isCreateRole);
        }catch (Exception e){

        }
    }

    /**
     * If the channel shows its own exit dialog, exit is called directly; otherwise a local confirm
     * dialog calls exit only from its positive button. In both cases the activity is finished
     * later by ExitNotifier.onSuccess.
     */
    public static void sdkExit(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(QuickSDK.getInstance().isShowExitDialog()){
                    Sdk.getInstance().exit(mActivity);
                }else{
                    new AlertDialog.Builder(mActivity)
                        .setTitle("退出")
                        .setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Sdk.getInstance().exit(mActivity);
                            }
                        }).setNegativeButton("取消", null).show();
                }
            }
        });
    }

    /**
     * Each lifecycle override calls the superclass first and then the matching Sdk method.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for mRequestCode are handled. An empty grantResults leaves
        // hasPermissionDismiss false, so the SDK is then initialised.
        if (mRequestCode == requestCode){//是我们申请的权限回调
            boolean hasPermissionDismiss=false;
            for (int i=0;i<grantResults.length;i++){
                // Any single denial shows the dialog, and the SDK is not initialised.
                if (grantResults[i]==PackageManager.PERMISSION_DENIED){
                    hasPermissionDismiss=true;  //有权限没有通过
                }
            }
            if (hasPermissionDismiss){
                showPermissionDialog();//跳转到系统设置权限页面，或者直接关闭页面，不让他继续访问
            }else {
                //全部权限通过，可以进行下一步操作。。。
                initQkNotifiers();
                Sdk.getInstance().init(mActivity,"YOUR_QK_APP_KEY","YOUR_QK_APP_ID");
            }
        }
    }
    /**
     *  显示提示对话框
     */
    private void showPermissionDialog(){
        // The dialog is built once and reused. Both buttons finish the activity, so the game ends
        // either way; the positive button opens the app's settings page first.
        if (mPermissionDialog==null){
            mPermissionDialog = new AlertDialog.Builder(mActivity)
                    .setMessage("为获得最佳的游戏体验,请前往:设置->应用管理->权限管理，开启所需权限的使用许可")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            goToAppSetting();
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();

                        }
                    }).create();


        }
        mPermissionDialog.show();
    }

    //启动应用的设置
    private void goToAppSetting() {
        // Builds a "package:" URI followed by the app's own package name, which is the form the
        // application-details settings screen takes.
        Uri packageURI = Uri.parse("package:" + mPackName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    public static boolean hasLogin(){
        // Becomes true on the main thread after a login or switch event, and false in the logout
        // notifier.
        return has_login;
    }

    private static void uploadPayInfo(String payCode, String payInfo, String payType, String orderId ){
        // The result is one JSON object such as
        // {"paycode":"0","payinfo":"支付成功","paytype":"YJMengXiangHeLi","event":"paypoint","orderId":"..."}.
        JSONObject jsonObject = new JSONObject();
        // If a put throws JSONException, the trace is printed and no pay event reaches Lua.
        try {
            jsonObject.put("paycode",payCode);
            jsonObject.put("payinfo",payInfo);
            jsonObject.put("paytype",payType);
            jsonObject.put("event","paypoint");
            jsonObject.put("orderId",orderId);
            Tools.call_lua(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
