package callbacks;

/** What the permission requester's callbacks call back on the screen. */
public interface PermissionCallback {
    void requestPermissionsIfNeeded();
}
