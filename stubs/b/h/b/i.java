// Stand-in for a NotificationCompat internal: the uris of a notification's people.
package b.h.b;

import androidx.core.app.Person;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class i {
    /** The people's uris, or null when there are none. */
    public static List<String> b(List<Person> people) {
        if (people == null || people.isEmpty()) {
            return null;
        }
        List<String> uris = new ArrayList<>();
        for (Person person : people) {
            uris.add(person.getUri());
        }
        return uris;
    }

    /** Both lists joined without repeats; either may be null. */
    public static List<String> a(List<String> first, List<String> second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        LinkedHashSet<String> joined = new LinkedHashSet<>(first);
        joined.addAll(second);
        return new ArrayList<>(joined);
    }
}
