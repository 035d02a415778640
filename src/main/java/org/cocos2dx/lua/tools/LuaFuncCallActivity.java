/*
 * A Cocos2d-x activity that links the game's Lua code to Android: it keeps the system bars hidden,
 * detects the soft keyboard from layout changes, and routes Lua requests to Java listeners by
 * event name. onCreate stores a static reference, initialises the helper classes, then sets up the
 * keyboard listener list, which must exist before Java listeners are added. Keyboard changes go to
 * the registered Java listeners and, when the keyboard closes, to the Lua function set through
 * setEditCallback, posted to the GL thread. dispatchLuaEvent parses a JSON request and returns the
 * matching listener's string, and onDestroy removes the layout listener.
 */
package org.cocos2dx.lua.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class LuaFuncCallActivity extends Cocos2dxActivity {

    private static Activity activity;
    /**
     * Lua function id for keyboard-closed events. It stays -1 until setEditCallback runs, and
     * callbackLuaFunc ignores ids that are not above zero.
     */
    private static int callbacknum = -1;
    private WindowManager wm;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Last keyboard state seen, so listeners and Lua hear only about changes, not every layout
     * pass.
     */
    private boolean mIsSoftKeyboardShowing;
    private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners;

    /**
     * One listener per event name; registering a second for the same name replaces the first.
     */
    private static HashMap<String,LuaEventListener> mLuaEventListeners = new HashMap<>();

    public interface OnSoftKeyboardStateChangedListener
    {
        public void OnSoftKeyboardStateChanged(boolean visibility, int keyboardHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Tools.InitTools(this);
        DeviceAdapter.init(LuaFuncCallActivity.this);

        // Creates the keyboard listener list, so addSoftKeyboardChangedListener must not run
        // before this step.
        this.initEditBoxListener();
        hideNavigationBar();
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and each removal takes
     * out one occurrence.
     */
    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener)
    {
        if (listener != null)
        {
            mKeyboardStateListeners.add(listener);
        }
    }

    public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener)
    {
        if (listener != null)
        {
            mKeyboardStateListeners.remove(listener);
        }
    }

    /**
     * Lua passes a function id that receives the string false whenever the keyboard closes.
     */
    public static void setEditCallback(int luaCallNum){
        callbacknum = luaCallNum;
    }

    public void initEditBoxListener(){
        wm = this.getWindowManager();
        mIsSoftKeyboardShowing = false;
        mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The keyboard counts as shown when the hidden part of the display is more than a
                // third of its height. For a display of 1920, a visible frame of 1000 gives 920 >
                // 640, so it is shown; a visible frame of 1800 gives 120, so it is hidden.
                Rect rect = new Rect();
                LuaFuncCallActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int totalHeight = LuaFuncCallActivity.this.wm.getDefaultDisplay().getHeight();//显示的真实高度
                int heightDiff = totalHeight - (rect.bottom - rect.top);//显示的真实高点减去上下view的高度，等于键盘的高
                int keyboardMinHeight = totalHeight / 3;
                boolean isKeyboardShowing = heightDiff > keyboardMinHeight;
                if ((mIsSoftKeyboardShowing && !isKeyboardShowing) || (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
                    mIsSoftKeyboardShowing = isKeyboardShowing;

                    // Lua hears only about the keyboard closing, while Java listeners get both
                    // changes with the current height difference.
                    if(mIsSoftKeyboardShowing == false) {
                        callbackLuaFunc(callbacknum, "false");
                    }

                    int i = 0;
                    while( i < LuaFuncCallActivity.this.mKeyboardStateListeners.size() ) {
                        LuaFuncCallActivity.this.mKeyboardStateListeners.get( i ).OnSoftKeyboardStateChanged(LuaFuncCallActivity.this.mIsSoftKeyboardShowing, heightDiff);
                        i += 1;
                    }
                }
            }
        };
        this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    public static void callbackLuaFunc(final int funcId, final String param) {
        // Posts the call to the GL thread, and ids of zero or less are dropped inside the posted
        // task.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                if( funcId > 0 )
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param );
                }
            }
        });
    }

    @SuppressLint("NewApi")
    protected void onDestroy() {
        Tools.destroyWebView();

        // removeOnGlobalLayoutListener exists from API 16, and older devices use
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        else
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);

        super.onDestroy();
    }

    public static void addLuaEventListener(String _event, LuaEventListener listener) {
        mLuaEventListeners.put(_event, listener);
    }

    public static void removeLuaEventListener(String _event)
    {
        mLuaEventListeners.remove(_event);
    }

    /**
     * Expects JSON with string keys event and msg. Malformed input, a missing key or no registered
     * listener all yield {}.
     */
    public static String dispatchLuaEvent(String _param ) {
        String _ret = "{}";
        try{
            JSONObject _reqJson = new JSONObject(_param);
            String _event = _reqJson.getString("event");
            String _msg = _reqJson.getString("msg");
            LuaEventListener listener = mLuaEventListeners.get(_event);
            if(listener != null) {
                _ret = listener.OnLuaEvent(_event, _msg);
            }
        }catch (Exception e){
        }
        return _ret;
    }

    protected void hideNavigationBar(){
        int hideBars = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Uses sticky immersive mode from API 19 and low profile before it.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? hideBars | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : hideBars | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on focus gain and on resume, so the bars are hidden again whenever the
            // window returns to the front.
            hideNavigationBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }
}
