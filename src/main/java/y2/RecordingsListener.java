package y2;

/**
 * Marks the screen that shows a {@link RecordingsAdapter}: the adapter plays taps in its player
 * and reports selection changes to its menu.
 */
public interface RecordingsListener {
}
