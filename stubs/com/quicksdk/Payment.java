// Stand-in for QuickSDK's billing: every order stays unpaid (the PayNotifier's onFailed); it keeps
// the last order and role it is given.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
        orderInfo = order;
        gameRoleInfo = roleInfo;
        // Fails every order at once, whereas QuickSDK opens the channel's payment and reports the
        // outcome later.
        QuickSDK.getInstance().getPayNotifier().onFailed(order.getCpOrderID(), "unpaid", "");
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
