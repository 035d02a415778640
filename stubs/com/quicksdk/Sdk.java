// Stand-in for QuickSDK's Sdk: init and exit succeed; the lifecycle calls only log their names
// under the tag "QuickSDK".
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().getInitNotifier().onSuccess();
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }

    private void called(String name) {
        Log.i("QuickSDK", name);
    }

    public void onCreate(Activity activity) {
        called("onCreate");
    }

    public void onStart(Activity activity) {
        called("onStart");
    }

    public void onRestart(Activity activity) {
        called("onRestart");
    }

    public void onPause(Activity activity) {
        called("onPause");
    }

    public void onResume(Activity activity) {
        called("onResume");
    }

    public void onStop(Activity activity) {
        called("onStop");
    }

    public void onDestroy(Activity activity) {
        called("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        called("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        called("onActivityResult");
    }
}
