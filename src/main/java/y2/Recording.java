package y2;

/**
 * One recorded file in the recordings list, and whether it is marked for deletion.
 */
public class Recording {
    public String fileName;
    /**
     * Starts unmarked; the adapter toggles it while selecting.
     */
    public boolean selected = false;

    public Recording(String fileName) {
        this.fileName = fileName;
    }
}
