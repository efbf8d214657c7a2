/*
 * Decides whether a company matches a free-text query. The query is split on single spaces, and
 * the company matches when any non-empty word appears, case-insensitively, as a substring of the
 * fields chosen by mode.
 */
import java.util.Vector;

public final class SearchEngine {

	/**
	 * Splits on each single space, so "a  b" yields "a", "", "b"; matches skips the empty piece.
	 */
	private static Vector splitWords(String s) {
		Vector vector = new Vector();
		String separator = " ";

		System.out.println("split start...................");
		try {
			int i = s.indexOf(separator);

			while (i >= 0) {
				vector.addElement(s.substring(0, i));

				s = s.substring(i + separator.length());

				i = s.indexOf(separator);
			}

			vector.addElement(s);
		} catch (Exception exception) {
			System.out.println("SearchEngine.splitSearchString exception:");
			exception.printStackTrace();
		}

		return vector;
	}

	// Mode 0 searches the company name, mode 1 the other text fields
	public final boolean matches(Company company, String query, int mode) {
		Vector vector = splitWords(query);
		for (int j = 0; j < vector.size(); j++) {
			String word = ((String) vector.elementAt(j)).trim();
			if (word.length() == 0)
				continue;
			// A mode other than 0 or 1 leaves flag false, so such a search never matches.
			boolean flag = mode == 0 && matchName(company, word);
			if (mode == 1) {
				flag = matchDetails(company, word);
			}
			if (flag)
				return true;
		}

		return false;
	}

	private static boolean matchName(Company company, String s) {
		s = s.toLowerCase();

		// Only the query word is lowercased inside this method, so the comparison ignores case on
		// both sides.
		return company.name.toLowerCase().trim().indexOf(s) >= 0;
	}

	private static boolean matchDetails(Company company, String s) {
		s = s.toLowerCase();

		// Checks description, then services, then keywords, and returns true on the first hit.
		if (company.description.toLowerCase().trim().indexOf(s) >= 0)
			return true;

		if (company.services.toLowerCase().trim().indexOf(s) >= 0)
			return true;

		return company.keywords.toLowerCase().trim().indexOf(s) >= 0;
	}
}
