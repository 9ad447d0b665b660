// Stand-in for a Play Billing internal: the product details query parameters, their builder (a)
// and a queried product (b_2) with its builder.
package c.a.a.a;

import java.util.List;

public class l {
    public List<l.b_2> a;

    public l(l.a builder) {
        a = builder.a;
    }

    public static class a {
        public List<l.b_2> a;
    }

    public static class b_2 {
        public String a; // product id
        public String b; // product type

        public b_2(b_2.a builder) {
            a = builder.a;
            b = builder.b;
        }

        public static class a {
            public String a;
            public String b;
        }
    }
}
