/*
 * Bridges the Play Billing client to native code for one native store handle. The engine
 * constructs it, calls connect, then queryProductDetails, queryPurchases and consumePurchase; each
 * asynchronous call passes a listener object holding this store, and the static notify and handle
 * methods forward outcomes to native code under a handle. Purchase updates arrive directly through
 * onPurchasesUpdated because the store registers itself as the client's listener. connectionState
 * and purchasesAllowed are plain fields that other code reads and writes.
 */
package com.bradaza.game;

import android.content.Context;

import androidx.annotation.Keep;

import app.callbacks.BillingConnectionListener;
import app.callbacks.BillingResponseListener;
import app.callbacks.CompositeTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's Google Play store, one for each native store whose handle it carries. The engine
 * connects it and asks for products, purchases and consumes; every answer of the billing client
 * goes back to the engine under that handle, with the client's response code and debug message.
 */
@Keep
public class GooglePlayStore implements PurchasesUpdatedListener {
  /**
   * An opaque value that identifies the native store; Java only passes it back unchanged and never
   * interprets it.
   */
  public final long nativeHandle;
  public final BillingClient billingClient;
  /** 0 disconnected or failed, 1 connecting, 2 connected, 3 billing unavailable. */
  public int connectionState;
  public boolean purchasesAllowed;

  @Keep
  public GooglePlayStore(Context context, long nativeHandle) {
    this.nativeHandle = nativeHandle;
    // Registering this object as the listener routes every purchase update into
    // onPurchasesUpdated, and the billing builder requires pending purchases to be enabled before
    // it will build.
    billingClient = BillingClient.newBuilder(context).setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
  }

  private static native void nativeServiceConnected(long handle, boolean purchasesAllowed);

  private static native void nativeServiceDisconnected(long handle);

  private static native void nativeServiceConnectFailed(long handle, int responseCode, String debugMessage);

  private static native void nativeProductDetailsResponse(long handle, int responseCode, String debugMessage, List productDetails);

  private static native void nativePurchasesResponse(long handle, int responseCode, String debugMessage, List purchases);

  private static native void nativePurchasesUpdated(long handle, int responseCode, String debugMessage, List purchases);

  private static native void nativeConsumeResponse(long handle, String productId, int responseCode, String debugMessage, String purchaseToken);

  @Keep
  public void connect() {
    // The state is set before the call, so it reads 1 from the moment the connection is requested.
    connectionState = 1;
    billingClient.startConnection(new BillingConnectionListener(this));
  }

  @Keep
  public void queryProductDetails(String[] productIds, String productType) {
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    // Every id is given the same productType, so in-app products and subscriptions take separate
    // calls.
    for (String productId : productIds) {
      products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
    }
    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
        new BillingResponseListener(this));
  }

  @Keep
  public void queryPurchases(String productType) {
    // The result arrives asynchronously through the listener; nothing is returned to the caller
    // here.
    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
        new BillingResponseListener(this));
  }

  /** The product id travels with the consume listener, so the answer names the product. */
  @Keep
  public void consumePurchase(String productId, String purchaseToken) {
    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
        new CompositeTask(1, this, productId));
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    // The purchases list can be null when the result is an error; it is forwarded unchanged.
    nativePurchasesUpdated(nativeHandle, billingResult.getResponseCode(), billingResult.getDebugMessage(), purchases);
  }

  /**
   * The handle is passed in rather than read from store, and purchasesAllowed is read here, so it
   * must be set on store before this call.
   */
  public static void notifyServiceConnected(GooglePlayStore store, long handle) {
    nativeServiceConnected(handle, store.purchasesAllowed);
  }

  public static void notifyServiceDisconnected(GooglePlayStore store, long handle) {
    nativeServiceDisconnected(handle);
  }

  public static void notifyServiceConnectFailed(GooglePlayStore store, long handle, int responseCode, String debugMessage) {
    nativeServiceConnectFailed(handle, responseCode, debugMessage);
  }

  /**
   * The result forwarders from here on take the handle from store itself, unlike the notify
   * methods above.
   */
  public static void handleProductDetailsResponse(GooglePlayStore store, BillingResult billingResult, List productDetails) {
    nativeProductDetailsResponse(store.nativeHandle, billingResult.getResponseCode(), billingResult.getDebugMessage(), productDetails);
  }

  public static void handlePurchasesQueryResponse(GooglePlayStore store, BillingResult billingResult, List purchases) {
    nativePurchasesResponse(store.nativeHandle, billingResult.getResponseCode(), billingResult.getDebugMessage(), purchases);
  }

  public static void handleConsumeResponse(GooglePlayStore store, String productId, BillingResult billingResult, String purchaseToken) {
    nativeConsumeResponse(store.nativeHandle, productId, billingResult.getResponseCode(), billingResult.getDebugMessage(), purchaseToken);
  }
}
