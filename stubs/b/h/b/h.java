// Stand-in for a NotificationCompat internal: a notification action.
package b.h.b;

public class h {
}
