/*
 * Robolectric shadow of GooglePlayStore's native callbacks: each replaced static method appends
 * one space-separated line to the shared reports list, which StoreTest clears before use and
 * compares with an expected list.
 */
package host;

import com.bradaza.game.GooglePlayStore;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: keeps what the store reports to the engine, one line a report. */
@Implements(GooglePlayStore.class)
public class StoreShadow {
  /**
   * Static, so lines stay across tests until a test clears the list.
   */
  public static final List<String> reports = new ArrayList<>();

  @Implementation
  protected static void nativeServiceConnected(long handle, boolean purchasesAllowed) {
    reports.add("connected " + handle + " " + purchasesAllowed);
  }

  @Implementation
  protected static void nativeServiceConnectFailed(long handle, int responseCode, String debugMessage) {
    // debugMessage is left out of the line, so comparisons rest only on the handle and code, e.g.
    // "connectFailed 42 3".
    reports.add("connectFailed " + handle + " " + responseCode);
  }

  @Implementation
  protected static void nativeProductDetailsResponse(long handle, int responseCode, String debugMessage, List details) {
    // details prints through List.toString, so an empty list shows as [], as in "productDetails 42
    // -1 []".
    reports.add("productDetails " + handle + " " + responseCode + " " + details);
  }

  @Implementation
  protected static void nativePurchasesResponse(long handle, int responseCode, String debugMessage, List purchases) {
    reports.add("purchases " + handle + " " + responseCode + " " + purchases);
  }

  @Implementation
  protected static void nativeConsumeResponse(long handle, String productId, int responseCode, String debugMessage,
      String purchaseToken) {
    // The token comes last, after the code: "consume 42 gems_100 -1 token-1".
    reports.add("consume " + handle + " " + productId + " " + responseCode + " " + purchaseToken);
  }
}
