/*
 * Forwards page start, finish and error events from the WebView to its WebViewDialog, and sends
 * app-store links out to an external activity.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradaza.game.WebViewDialog;

public final class WebViewDialogClient extends WebViewClient {
  public final WebViewDialog dialog;

  public WebViewDialogClient(WebViewDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onPageFinished(WebView webView, String url) {
    this.dialog.onPageFinished(url);
  }

  @Override
  public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
    this.dialog.onPageStarted(webView, url, favicon);
  }

  @Override
  public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
    int errorCode = webResourceError.getErrorCode();
    // Network-level errors pass the WebView error code with a status of 0.
    this.dialog.onError(webView, webResourceRequest, errorCode, 0);
  }

  @Override
  public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
    int statusCode = webResourceResponse.getStatusCode();
    // HTTP errors pass -1 as the error code along with the HTTP status, so onError can tell the
    // two kinds of failure apart by these values.
    this.dialog.onError(webView, webResourceRequest, -1, statusCode);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
    // URLs containing the store apps path open through an ACTION_VIEW intent and return true so
    // the WebView doesn't load them; all other URLs load in place.
    if (webResourceRequest.getUrl().toString().contains("play.google.com/store/apps")) {
      webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, webResourceRequest.getUrl()));
      return true;
    }
    return false;
  }
}
