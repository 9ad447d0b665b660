package com.melnevio.soundmagnifier;

import com.zipoapps.permissions.MultiplePermissionsRequester;

/** Holds the screen's permission requester. */
public class PermissionHolder {
    /**
     * This is null until the screen sets it; nothing here creates it.
     */
    public MultiplePermissionsRequester requester;
}
