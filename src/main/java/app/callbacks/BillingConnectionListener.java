/*
 * Relays billing-client connection events to a GooglePlayStore: each callback first updates the
 * store's connectionState and then calls one static notify method on GooglePlayStore, passing the
 * store and its nativeHandle. A successful setup also sets purchasesAllowed from the
 * PRODUCT_DETAILS feature check before it notifies, so the flag is already set when the connected
 * notice goes out.
 */
package app.callbacks;

import com.bradaza.game.GooglePlayStore;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingConnectionListener implements BillingClientStateListener {
    public final GooglePlayStore store;

    public BillingConnectionListener(GooglePlayStore googlePlayStore) {
        store = googlePlayStore;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        GooglePlayStore googlePlayStore = store;
        // The state is reset to 0 before notifying, so it already reads as disconnected while the
        // notice runs.
        googlePlayStore.connectionState = 0;
        GooglePlayStore.notifyServiceDisconnected(googlePlayStore, googlePlayStore.nativeHandle);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // Purchases are allowed only if the feature check also returns OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePlayStore googlePlayStore = store;
            googlePlayStore.connectionState = 2;
            // isFeatureSupported is called synchronously here, and its response code, not the
            // setup result, decides purchasesAllowed.
            googlePlayStore.purchasesAllowed = googlePlayStore.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
            GooglePlayStore googlePlayStore2 = store;
            GooglePlayStore.notifyServiceConnected(googlePlayStore2, googlePlayStore2.nativeHandle);
            return;
        }

        GooglePlayStore googlePlayStore = store;
        // BILLING_UNAVAILABLE marks billing as unavailable; any other failure falls back to 0. The code and
        // debug message go to native code either way.
        boolean billingUnavailable = billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        googlePlayStore.connectionState = billingUnavailable ? 3 : 0;
        GooglePlayStore.notifyServiceConnectFailed(googlePlayStore, googlePlayStore.nativeHandle, billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
