package soundmagnifier.ui;

/**
 * One premium feature in the upgrade panel: its icon, title and description.
 */
public class FeatureItem
{
	/**
	 * A drawable resource id, as setImageResource expects.
	 */
	public final int icon;
	public final String title;
	public final String description;

	public FeatureItem(int icon, String title, String description)
	{
		this.icon = icon;
		this.title = title;
		this.description = description;
	}
}
