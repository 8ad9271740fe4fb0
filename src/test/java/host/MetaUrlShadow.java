package host;

import com.bradaza.game.preenginetasks.MetaFetchTask;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine part for tests: hands MetaFetchTask the meta URL, pointed at a server on this machine. */
@Implements(MetaFetchTask.class)
public class MetaUrlShadow {
  public static String url;

  @Implementation
  protected String nativeGetCDNiMetaUrl() {
    return url;
  }
}
