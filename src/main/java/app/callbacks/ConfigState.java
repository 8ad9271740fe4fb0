/*
 * A plain mutable holder of battery and power fields, with no logic.
 */
package app.callbacks;

public final class ConfigState {
    public int level;
    public boolean batteryLow;
    public float temperature;
    public int pluggedType;
    public boolean powerSave;
    public boolean charging;
}
