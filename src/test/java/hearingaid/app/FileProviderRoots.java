package hearingaid.app;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders it resolved for an authority in a static cache, while Robolectric gives each test
 * its own external storage folder: forgetting them lets each test's shares resolve against its own folder.
 */
public class FileProviderRoots {
    /**
     * Call this before a test that shares a file.
     */
    public static void forget() throws Exception {
        // "sCache" is FileProvider's private static field, read by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
