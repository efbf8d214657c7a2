import java.util.Vector;

public final class SearchEngine {

	private static Vector splitWords(String s) {
		Vector vector = new Vector();
		String s1 = " ";

		System.out.println("split start...................");
		try {
			int i = s.indexOf(s1);

			while (i >= 0) {
				vector.addElement(s.substring(0, i));

				s = s.substring(i + s1.length());

				i = s.indexOf(s1);
			}

			vector.addElement(s);
		} catch (Exception exception) {
			System.out.println("SearchEngine.splitSearchString exception:");
			exception.printStackTrace();
		}

		return vector;
	}

	// Mode 0 searches the company name, mode 1 the other text fields
	public final boolean matches(Company company, String s, int i) {
		Vector vector = splitWords(s);
		for (int j = 0; j < vector.size(); j++) {
			String s1 = ((String) vector.elementAt(j)).trim();
			if (s1.length() == 0)
				continue;
			boolean flag = i == 0 && matchName(company, s1);
			if (i == 1) {
				flag = matchDetails(company, s1);
			}
			if (flag)
				return true;
		}

		return false;
	}

	private static boolean matchName(Company company, String s) {
		s = s.toLowerCase();

		return company.name.toLowerCase().trim().indexOf(s) >= 0;
	}

	private static boolean matchDetails(Company company, String s) {
		s = s.toLowerCase();

		if (company.description.toLowerCase().trim().indexOf(s) >= 0)
			return true;

		if (company.services.toLowerCase().trim().indexOf(s) >= 0)
			return true;

		return company.keywords.toLowerCase().trim().indexOf(s) >= 0;
	}
}
