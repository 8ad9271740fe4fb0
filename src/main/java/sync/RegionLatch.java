package sync;

/**
 * A count that RegionDetectionTask lowers under this object's monitor and wakes waiters.
 */
public class RegionLatch {
  public int count;
}
