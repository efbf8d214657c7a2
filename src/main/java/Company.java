/**
 * Holds one company's text fields as public, mutable strings, with no behaviour of its own.
 */
public final class Company {
	public String subcategoryKey;
	public String name;
	public String description;
	public String address;
	public String phones;
	public String services;
	public String keywords;
	public String comments;
}
