// Stand-in for a Play Billing internal: the acknowledge-purchase parameters (its purchase token).
package c.a.a.a;

public class a {
    public String a;
}
