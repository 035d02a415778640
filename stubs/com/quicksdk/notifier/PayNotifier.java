// Stand-in for QuickSDK's pay callback.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String productId, String orderId, String extrasParams);

    void onFailed(String orderId, String message, String exception);

    void onCancel(String orderId);
}
