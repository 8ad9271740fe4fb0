/* Stand-in for an event's metadata (internal to the datatransport library, not to be had by this name): names with their values. */
package transport;

import java.util.Map;

import support.MetadataBuilder;

public final class MetadataSnapshot {
  public final Map<String, String> values;

  public MetadataSnapshot(Map<String, String> values) {
    this.values = values;
  }

  public MetadataBuilder builder() {
    return new MetadataBuilder(values);
  }
}
