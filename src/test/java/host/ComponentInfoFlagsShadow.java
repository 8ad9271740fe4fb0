package host;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host part: Robolectric 4.18.1 answers getActivityInfo only in its int-flags form, while
 * MainActivity on SDK 33+ asks with ComponentInfoFlags. This hands the call on to the int form.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ComponentInfoFlagsShadow extends ShadowApplicationPackageManager {
  @Implementation(minSdk = 33)
  protected ActivityInfo getActivityInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
      throws PackageManager.NameNotFoundException {
    return getActivityInfo(component, (int) flags.getValue());
  }
}
