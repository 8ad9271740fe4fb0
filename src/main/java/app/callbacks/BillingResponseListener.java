/*
 * Forwards both billing query callbacks, product details and purchases, to static handlers on
 * GooglePlayStore, passing the store given at construction along with the unchanged result and
 * list.
 */
package app.callbacks;

import com.bradaza.game.GooglePlayStore;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class BillingResponseListener implements ProductDetailsResponseListener, PurchasesResponseListener {
    /**
     * This store is passed as the first argument to each handler.
     */
    public final GooglePlayStore store;

    public BillingResponseListener(GooglePlayStore googlePlayStore) {
        store = googlePlayStore;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        GooglePlayStore.handleProductDetailsResponse(store, billingResult, list);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        GooglePlayStore.handlePurchasesQueryResponse(store, billingResult, list);
    }
}
