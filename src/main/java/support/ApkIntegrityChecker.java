package support;

import app.callbacks.NativeLibraries;
import app.callbacks.NativeLibrary;

import java.util.HashMap;

/**
 * Checks that the APK's native libraries load. Each library that fails sets its bit in
 * corruptionFlags, and verify returns the flags: zero means the APK is whole.
 */
public final class ApkIntegrityChecker {
  public static int corruptionFlags = 0;

  public static final class LibraryErrorMap {
    /** The bit index of each library file, for example "libgame.so" to 0. */
    public static final HashMap<String, Integer> libraryIndices = new HashMap<>();

    static {
      for (Object library : NativeLibraries.libraries) {
        NativeLibrary nativeLibrary = (NativeLibrary) library;
        libraryIndices.put(nativeLibrary.filename, Integer.numberOfTrailingZeros(nativeLibrary.bit));
      }
    }
  }

  /** Loads each required library that is not loaded yet, then returns the flags. */
  public static int verify() {
    for (Object library : NativeLibraries.libraries) {
      NativeLibrary nativeLibrary = (NativeLibrary) library;
      if (nativeLibrary.required) {
        try {
          System.loadLibrary(nativeLibrary.name);
        } catch (UnsatisfiedLinkError e) {
          corruptionFlags |= nativeLibrary.bit;
        }
      }
    }
    return corruptionFlags;
  }
}
