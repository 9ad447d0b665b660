package common;

/**
 * Marks the screen that owns a {@link SpinnerItemAdapter}.
 */
public interface ActivityCallback {
}
