package mapping;

/**
 * checkDiskSpace states 4 (at least 10% free), 3 (some space) and 2 (none) become the engine's
 * 0 (ok), 1 (low) and 2 (full).
 */
public final class DiskStateMapper {
  public static int toNativeState(int state) {
    return 4 - state;
  }
}
