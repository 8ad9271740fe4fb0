package com.bradaza.game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callbacks.SystemUiListener;
import app.callbacks.WebViewDialogClient;
import app.callbacks.WebViewLongClickListener;

/**
 * A full-screen dialog holding one WebView. callback runs when a page has finished loading, after
 * the page's own JavaScript callback; closeCallback runs when the web view is closed.
 */
public class WebViewDialog extends Dialog {
  private static final String TAG = "WebViewDialog";

  public final WebView webView;
  public Runnable callback;
  public Runnable closeCallback;
  /** The JavaScript function that loadUrl was given, called with the finished page's URL. */
  public String pageCallback;

  public WebViewDialog(MainActivity activity) {
    super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewDialogClient(this));
    webView.setOnLongClickListener(new WebViewLongClickListener());
    setContentView(webView);
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, 1));
  }

  public void loadUrl(String url, String pageCallback) {
    this.pageCallback = pageCallback;
    webView.loadUrl(url);
  }

  public void executeJavascript(String js) {
    webView.evaluateJavascript(js, null);
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    Log.d(TAG, "Page started: " + url);
  }

  public void onPageFinished(String url) {
    Log.d(TAG, "Page finished: " + url);
    if (pageCallback != null && !pageCallback.isEmpty()) {
      executeJavascript(pageCallback + "('" + url.replace("'", "\\'") + "')");
    }
    if (callback != null) {
      callback.run();
    }
  }

  /** errorCode is a WebViewClient error with status 0, or -1 with the HTTP status. */
  public void onError(WebView view, WebResourceRequest request, int errorCode, int statusCode) {
    String what = errorCode == -1 ? "HTTP " + statusCode : describeClientError(errorCode);
    Log.w(TAG, "Failed to load " + request.getUrl() + ": " + what);
  }

  public void onWebViewClosed() {
    webView.stopLoading();
    if (closeCallback != null) {
      closeCallback.run();
    }
  }

  /** Long clicks are consumed, so no text selection or context menu opens over the game. */
  public static boolean consumeLongClick(View view) {
    return true;
  }

  public static String describeClientError(int errorCode) {
    switch (errorCode) {
      case WebViewClient.ERROR_HOST_LOOKUP:
        return "host lookup failed";
      case WebViewClient.ERROR_CONNECT:
        return "connection failed";
      case WebViewClient.ERROR_TIMEOUT:
        return "timed out";
      case WebViewClient.ERROR_FILE_NOT_FOUND:
        return "file not found";
      default:
        return "client error " + errorCode;
    }
  }

  /** Hides the system bars again whenever they show while the dialog is open. */
  public static void runFullscreenCallback(WebViewDialog dialog, int visibility) {
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
  }
}
