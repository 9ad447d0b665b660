package soundmagnifier.ui;

/**
 * A product on sale in the Play Store: its id and its type ("subs" or "inapp").
 */
public class BillingProduct
{
	public final String id;
	public final String type;

	/**
	 * Neither value is checked here; both are kept exactly as the caller passes them.
	 */
	public BillingProduct(String id, String type)
	{
		this.id = id;
		this.type = type;
	}
}
