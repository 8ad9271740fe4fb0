/* Stand-in for the priority mapping (internal to the datatransport library, not to be had by this name): a stored value is the priority's ordinal. */
package mapping;

import priorities.Priority;

public final class PriorityMapper {
  public static Priority fromValue(int value) {
    Priority[] priorities = Priority.values();
    if (value < 0 || value >= priorities.length) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return priorities[value];
  }
}
