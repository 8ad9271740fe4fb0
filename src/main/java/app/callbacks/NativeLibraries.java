/*
 * Static registry of native libraries: gameLibrary keeps the first entry in its own field, and
 * libraries lists both entries in order, game first.
 */
package app.callbacks;

import java.util.LinkedList;

public abstract class NativeLibraries {
  public static final NativeLibrary gameLibrary;
  public static final LinkedList libraries;

  static {
    // Bit indices 0 and 1 give masks 1 and 2, and only the second entry is marked required.
    NativeLibrary[] nativeLibraryArr = {gameLibrary = new NativeLibrary("game", 0, false), new NativeLibrary("vmpc", 1, true)};
    LinkedList linkedList = new LinkedList();
    libraries = linkedList;
    for (int t = 0; t < 2; t++) {
      NativeLibrary nativeLibrary = nativeLibraryArr[t];
      linkedList.add(nativeLibrary);
    }
  }
}
