/*
 * Loads a '$'-delimited UTF-8 resource into fixed-size arrays of category names, subcategories and
 * companies, then answers counting and listing queries over them. The public constructor first
 * runs the resource constructor on "/data.dat", then builds the sorted first-letter index in
 * letters, which companiesByLetter depends on. Subcategories point to categories by categoryId,
 * and companies point to subcategories by the string key. Each lookup is a linear scan over the
 * first subcategoryCount or companyCount entries, and the loader resets those counts to the number
 * of records actually read.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class Catalog {
	/**
	 * These are capacities: the arrays below are sized from them when the field initializers run
	 * in order, and the loader later replaces subcategoryCount and companyCount with the real
	 * record counts.
	 */
	public int categoryCount = 21;
	int subcategoryCount = 176;
	public int companyCount = 566;
	/**
	 * A cat: id outside 0..20, or more records than the arrays hold, throws
	 * ArrayIndexOutOfBoundsException from the loader.
	 */
	private String[] categoryNames = new String[categoryCount];
	Subcategory[] subcategories = new Subcategory[subcategoryCount + 2];
	public Company[] companies = new Company[companyCount];

	public CityDirectory quickAccess;
	/**
	 * Holds distinct uppercase first letters in ascending order, with "[0-9]" at index 0 when any
	 * company name starts with a digit.
	 */
	public Vector letters = new Vector();
	private boolean hasNumericLetters = false;

	public Catalog() {
		// The resource must be loaded before buildIndex runs, because the index reads companies
		// and companyCount.
		this("/data.dat");
		quickAccess = new CityDirectory();
		buildIndex();
		System.gc();
	}

	// Reads the sct: and cmp: records of a resource; cat: records name the categories
	Catalog(String resource) {
		Vector vector = new Vector();
		InputStream inputstream = getClass().getResourceAsStream(resource);
		try {
			InputStreamReader inputstreamreader = new InputStreamReader(
					inputstream, "UTF-8");
			StringBuffer stringbuffer = new StringBuffer();
			int i;
			// A line is stored only when its '\n' is read, so text after the last newline is not
			// kept; a read error ends the loop and keeps the lines already collected.
			while (-1 != (i = inputstreamreader.read())) {
				if (i == '\n') {
					vector.addElement(stringbuffer.toString());
					stringbuffer = new StringBuffer();
				} else {
					stringbuffer.append((char) i);
				}
			}

		} catch (Exception exception) {
		}
		int k = 0;
		int l = 0;
		for (int i = 0; i < vector.size(); i++) {
			String s = (String) vector.elementAt(i);
			// Lines of five characters or fewer are skipped, so blank lines never reach
			// splitFields.
			if (s.length() > 5) {
				Vector fields = splitFields(s);
				if (fields.size() > 0) {
					String recordType = (String) fields.elementAt(0);
					if (recordType.equals("cat:")) {
						// For example, "cat:$3$Food" splits into "cat:", "3" and "Food", which
						// sets categoryNames[3] to "Food".
						int categoryId = Integer.parseInt((String) fields.elementAt(1));
						String name = (String) fields.elementAt(2);
						categoryNames[categoryId] = name;
					}
					if (recordType.equals("sct:")) {
						subcategories[k] = new Subcategory();
						subcategories[k].categoryId = Integer
								.parseInt((String) fields.elementAt(1));
						subcategories[k].name = (String) fields.elementAt(2);
						subcategories[k].key = (String) fields.elementAt(3);
						k++;
					}
					// A cmp: line needs at least nine fields, or elementAt throws and the
					// exception leaves the constructor.
					if (recordType.equals("cmp:")) {
						companies[l] = new Company();
						companies[l].subcategoryKey = (String) fields.elementAt(1);
						companies[l].name = (String) fields.elementAt(2);
						companies[l].comments = (String) fields.elementAt(3);
						companies[l].description = (String) fields.elementAt(4);
						companies[l].address = (String) fields.elementAt(5);
						companies[l].phones = (String) fields.elementAt(6);
						companies[l].services = (String) fields.elementAt(7);
						companies[l].keywords = (String) fields.elementAt(8);
						l++;
					}
				}
			}
		}
		// Later scans stop at these counts, so unused array slots are never read.
		subcategoryCount = k;
		companyCount = l;
	}

	// Splits a data line on '$' and trims every field
	private static Vector splitFields(String s) {
		Vector vector = new Vector();
		String s1 = "$";
		System.out.println("splitRawString start...................");
		try {
			// Each pass cuts the text before the next '$'. For "a$b$" this gives "a" and "b", and
			// the remaining "" is added last.
			int i = s.indexOf(s1);
			while (i >= 0) {
				vector.addElement(s.substring(0, i));
				s = s.substring(i + s1.length());
				i = s.indexOf(s1);
			}
			vector.addElement(s);
		} catch (Exception e) {
			System.out.println("splitRawString exception:\n");
			e.printStackTrace();
		}
		for (int j = 0; j < vector.size(); j++) {
			String s2 = (String) vector.elementAt(j);
			// Carriage returns from CRLF lines become spaces here and are then removed by trim.
			s2 = s2.replace('\n', ' ');
			s2 = s2.replace('\r', ' ');
			s2 = s2.trim();
			vector.setElementAt(s2, j);
		}

		return vector;
	}

	public final String categoryLabel(int i) {
		// For example, this gives "Food(12)" when Food's subcategories hold 12 companies together.
		return categoryNames[i] + "(" + countCompaniesInCategory(i) + ")";
	}

	private int countCompaniesInCategory(int i) {
		int j = 0;
		// This sums countCompaniesIn for each matching subcategory, so its cost is subcategories
		// times companies.
		for (int k = 0; k < subcategoryCount; k++) {
			if (subcategories[k].categoryId == i)
				j += countCompaniesIn(subcategories[k].key);
		}

		return j;
	}

	public final int countCompaniesIn(String s) {
		int i = 0;
		for (int j = 0; j < companyCount; j++)
			if (companies[j].subcategoryKey.equals(s))
				i++;

		return i;
	}

	public final Vector subcategoriesOf(int i) {
		Vector vector = new Vector();
		for (int j = 0; j < subcategoryCount; j++)
			if (subcategories[j].categoryId == i)
				vector.addElement(subcategories[j]);

		return vector;
	}

	public final Vector companiesIn(String s) {
		System.out.println("start getCompanies ...\n");
		System.out.println("Subcategory: '" + s + "'\n");
		Vector vector = new Vector();
		for (int i = 0; i < companyCount; i++) {
			System.out.println("Company subcat: '" + companies[i].subcategoryKey + "'\n");
			if (companies[i].subcategoryKey.equals(s)) {
				System.out.println("Company subcategory selected: '"
						+ companies[i].subcategoryKey + "'");
				vector.addElement(companies[i]);
			}
		}

		// The matches are collected in array order and then reordered by Sorter.sortByName.
		new Sorter().sortByName(vector);
		return vector;
	}

	// Collects the distinct first letters of company names; digits are grouped under "[0-9]"
	private void buildIndex() {
		for (int i = 0; i < companyCount; i++) {
			Company company = companies[i];
			// An empty company name would throw here.
			String s = String.valueOf(company.name.charAt(0));
			String initial = s.toUpperCase();
			String digits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
			boolean isDigit = false;
			for (int j = 0; j < digits.length; j++) {
				if (!digits[j].equals(initial))
					continue;
				hasNumericLetters = true;
				isDigit = true;
				break;
			}

			if (isDigit)
				continue;
			boolean listed = false;
			for (int k = 0; k < letters.size(); k++) {
				String known = (String) letters.elementAt(k);
				if (!known.equals(initial))
					continue;
				listed = true;
				break;
			}

			if (!listed)
				letters.addElement(initial);
		}

		// This is a bubble sort using String.compareTo. Tracing ["M","B","A"]: i=0 gives M,A,B and
		// then A,M,B; i=1 gives A,B,M.
		for (int i = 0; i < letters.size() - 1; i++) {
			for (int j = letters.size() - 1; j > i; j--) {
				if (((String) letters.elementAt(j - 1))
						.compareTo((String) letters.elementAt(j)) > 0)
					Sorter.swap(letters, j - 1, j);
			}
		}
		// "[0-9]" is inserted after sorting so that it stays at index 0, which shifts every letter
		// up by one.
		if (hasNumericLetters)
			letters.insertElementAt("[0-9]", 0);
	}

	/**
	 * i is an index into letters, so the caller must use the positions built by buildIndex.
	 */
	public final Vector companiesByLetter(int i) {
		// Index 0 is the "[0-9]" entry when numeric names exist
		if (i == 0 && hasNumericLetters) {
			Vector vector = new Vector();
			for (int j = 0; j < companyCount; j++) {
				Company company = companies[j];
				String s = String.valueOf(company.name.charAt(0));
				String initial = s.toUpperCase();
				String digits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
						"9" };
				for (int k = 0; k < digits.length; k++)
					if (digits[k].equals(initial)) {
						vector.addElement(company);
						break;
					}

			}

			new Sorter().sortByName(vector);
			return vector;
		}
		Vector vector = new Vector();
		String letter = (String) letters.elementAt(i);
		for (int k = 0; k < companyCount; k++) {
			Company company = companies[k];
			String s = String.valueOf(company.name.charAt(0));
			String initial = s.toUpperCase();
			if (initial.equals(letter))
				vector.addElement(company);
		}

		new Sorter().sortByName(vector);
		return vector;
	}
}
