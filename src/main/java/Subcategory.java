/**
 * Mutable record holding a subcategory's category id, name and key.
 */
public final class Subcategory {
	public int categoryId;
	public String name;
	public String key;
}
