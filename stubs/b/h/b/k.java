// Stand-in for a NotificationCompat internal: a person in a notification (a is its uri).
package b.h.b;

public class k {
    public String a;
}
