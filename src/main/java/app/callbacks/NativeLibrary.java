/*
 * Describes a native library by name, lib-prefixed .so file name, required flag and bit mask; for
 * example bitIndex 1 gives bit 2.
 */
package app.callbacks;

public final class NativeLibrary {
  public final String name;
  public final String filename;
  public final boolean required;
  public final int bit;

  public NativeLibrary(String name, int bitIndex, boolean required) {
    this.name = name;
    this.filename = "lib" + name + ".so";
    this.required = required;
    this.bit = 1 << bitIndex;
  }
}
