/* Stand-in for the reason an event was dropped (internal to the datatransport library, not to be had by this name). */
package metrics;

public enum ErrorCode { INVALID_PAYLOD }
