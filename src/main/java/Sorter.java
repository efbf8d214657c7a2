/*
 * Sorts a Vector of Company objects in place by name with a bubble sort; each outer pass carries
 * the smallest remaining name down to position i.
 */
import java.util.Vector;

public final class Sorter {

	public static void swap(Vector vector, int i, int j) {
		Object obj = vector.elementAt(i);
		vector.setElementAt(vector.elementAt(j), i);
		vector.setElementAt(obj, j);
	}

	public final Vector sortByName(Vector vector) {
		for (int i = 0; i < vector.size() - 1; i++) {
			for (int j = vector.size() - 1; j > i; j--) {
				Company company = (Company) vector.elementAt(j - 1);
				Company company1 = (Company) vector.elementAt(j);
				// compareTo orders by UTF-16 code unit values, so "Zeta" sorts before "alpha";
				// equal names are never swapped, which keeps their order.
				if (company.name.compareTo(company1.name) > 0)
					swap(vector, j - 1, j);
			}

		}

		return vector;
	}
}
