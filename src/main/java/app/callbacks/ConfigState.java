package app.callbacks;

/**
 * Plain mutable holder with no logic; fields start at Java defaults.
 */
public final class ConfigState {
    public int limit;
    public boolean dirty;
    public float ratio;
    public int count;
    public boolean enabled;
    public boolean active;
}
