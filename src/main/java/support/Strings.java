package support;

public final class Strings {
  public static String concat(String... parts) {
    return String.join("", parts);
  }
}
