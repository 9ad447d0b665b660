// Stand-in for Play review's ReviewException: the error code of a failed review request.
package j2;

public class a_2 extends Exception {
    public final int errorCode;

    public a_2(int errorCode, int kind) {
        super("Review request failed: " + errorCode);
        this.errorCode = errorCode;
    }
}
