import java.util.Vector;

// The quick access directory: the subcategories and companies of /qa.dat, read as Catalog reads data.dat
public final class CityDirectory {
	private final Catalog records = new Catalog("/qa.dat");
	public int categoryCount = records.subcategoryCount;
	public Subcategory[] categories = records.subcategories;
	public int companyCount = records.companyCount;
	public Company[] companies = records.companies;

	public final int countByCode(String key) {
		return records.countCompaniesIn(key);
	}

	public final Vector findByCode(String key) {
		return records.companiesIn(key);
	}
}
