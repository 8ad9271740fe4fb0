/*
 * Chooses the Platform implementation from SdkInfo.sdkVersion: LegacyPlatform below 24, otherwise
 * ModernPlatform, which is also the choice when the level is null.
 */
package app.sdk;

import modernplatform.ModernPlatform;

import platform.LegacyPlatform;
import platform.Platform;

import sdkbase.PlatformFactory;

public class SdkVersionFactory extends PlatformFactory
{
  @Override
  public final Platform createPlatform()
  {
    Integer androidSdkVersion = SdkInfo.sdkVersion;
    // Devices below API 24 get the legacy implementation
    if (androidSdkVersion != null && androidSdkVersion < 24)
    {
      return new LegacyPlatform();
    }
    return new ModernPlatform(0);
  }
}
