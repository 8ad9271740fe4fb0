package listeners;

import com.bradaza.game.FirebaseWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the messaging token fetched for one FirebaseWrapper.requestToken call: a fetched token
 * is kept as the wrapper's string token, and the result goes to the engine under the request's
 * handle.
 */
public class TokenRequestListener implements OnCompleteListener<String> {
  private final FirebaseWrapper wrapper;
  private final long requestHandle;

  public TokenRequestListener(FirebaseWrapper wrapper, long requestHandle) {
    this.wrapper = wrapper;
    this.requestHandle = requestHandle;
  }

  @Override
  public void onComplete(Task<String> task) {
    String token = task.isSuccessful() ? task.getResult() : "";
    if (task.isSuccessful()) {
      wrapper.stringToken = token;
    }
    wrapper.onTokenFetchedCallback(requestHandle, token, task.isSuccessful());
  }
}
