// Stand-in for QuickSDK's User: login answers with the account signed in to the stand-in, or fails
// when none is; it keeps the last role it is given.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static final User instance = new User();
    private UserInfo account;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return instance;
    }

    /**
     * The player signs in on the channel's login screen; null signs out.
     */
    public void setAccount(UserInfo userInfo) {
        account = userInfo;
    }

    public void login(Activity activity) {
        if (account != null) {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(account);
        } else {
            QuickSDK.getInstance().getLoginNotifier().onFailed("no account signed in", "");
        }
    }

    public void logout(Activity activity) {
        account = null;
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        gameRoleInfo = roleInfo;
        createRole = isCreateRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
