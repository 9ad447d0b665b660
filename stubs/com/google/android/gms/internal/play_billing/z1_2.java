// Stand-in for Play Billing's internal log entry (reason, operation, result).
package com.google.android.gms.internal.play_billing;

public class z1_2 {
}
