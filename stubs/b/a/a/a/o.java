// Stand-in for one SKU of a Play Billing 3 SKU details query (obfuscated b.a.a.a.o).
package b.a.a.a;

public class o {
    public final String a;

    public o(String sku) {
        this.a = sku;
    }
}
