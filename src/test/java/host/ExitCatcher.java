package host;

import java.security.Permission;

/** Host part: the app's finish() ends the process; this turns that exit into an exception a test can catch. */
@SuppressWarnings("removal")
public class ExitCatcher extends SecurityManager {
  @Override
  public void checkPermission(Permission perm) {}

  @Override
  public void checkExit(int status) {
    throw new SecurityException("exit " + status);
  }
}
