/* Stand-in for the event metadata builder (internal to the datatransport library, not to be had by this name): starts from a snapshot's values. */
package support;

import java.util.HashMap;
import java.util.Map;

import transport.MetadataSnapshot;

public final class MetadataBuilder {
  private final Map<String, String> values;

  public MetadataBuilder(Map<String, String> values) {
    this.values = new HashMap<>(values);
  }

  public MetadataBuilder add(String name, String value) {
    values.put(name, value);
    return this;
  }

  public MetadataSnapshot build() {
    return new MetadataSnapshot(values);
  }
}
