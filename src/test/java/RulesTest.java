/*
 * Checks the classes under the screens without driving any screen. It covers Catalog's counts,
 * labels and lookups, the alphabet index, SearchEngine's word matching in its two modes, Sorter's
 * name order, and RecordStoreText's numbered records. Only the record store test launches the
 * MIDlet first; the others build plain objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// The rules that the jobs rest on
public class RulesTest {

	/**
	 * Writes each company name followed by '|', so an empty vector gives an empty string.
	 */
	static String names(Vector companies) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < companies.size(); i++)
			names.append(((Company) companies.elementAt(i)).name).append('|');
		return names.toString();
	}

	@Test
	public void catalogCountsTheRecordsItRead() {
		Catalog catalog = new Catalog();
		assertEquals(21, catalog.categoryCount);
		assertEquals(13, catalog.companyCount);
		// The label carries the company count in brackets, and a category with no companies still
		// shows (0).
		assertEquals("Їжа, ресторани(4)", catalog.categoryLabel(7));
		assertEquals("Будівництво(0)", catalog.categoryLabel(2));
		assertEquals("24 Години|Кава-Бар|", names(catalog.companiesIn("kafe")));
		assertEquals("Гарант Банк", catalog.companies[3].name);
		assertEquals("Обід з 13:00 до 14:00", catalog.companies[3].comments);
		// The raw phone string keeps '+++' between numbers and a bracketed label.
		assertEquals("+380000000013+++[Факс] +380000000014", catalog.companies[3].phones);
		assertEquals(4, catalog.quickAccess.categoryCount);
		assertEquals(5, catalog.quickAccess.companyCount);
	}

	@Test
	public void alphabetIndexGroupsDigitsFirst() {
		Catalog catalog = new Catalog();
		// Index 0 gathers names that start with a digit, so letters begin at index 1, and index 7
		// holds names starting with 'У'.
		assertEquals("[0-9]", catalog.letters.elementAt(0));
		assertEquals("24 Години|", names(catalog.companiesByLetter(0)));
		assertEquals("Ужгород Готель|Ужтакс|", names(catalog.companiesByLetter(7)));
	}

	@Test
	public void searchEngineMatchesAnyWordInItsMode() {
		Company company = new Company();
		company.name = "Гарант Банк";
		company.description = "Обмін валют";
		company.services = "кредити";
		company.keywords = "депозит";
		SearchEngine engine = new SearchEngine();
		// Mode 0 matches any query word against the name, ignoring case. Mode 1 matches
		// description, services and keywords but not the name. The empty word between two spaces
		// does not count as a match.
		assertTrue(engine.matches(company, "пошта БАНК", 0));
		assertFalse(engine.matches(company, "пошта обмін", 0));
		assertTrue(engine.matches(company, "пошта ВАЛЮТ", 1));
		assertTrue(engine.matches(company, "пошта кредит", 1));
		assertTrue(engine.matches(company, "пошта депозит", 1));
		assertFalse(engine.matches(company, "гарант банк", 1));
		assertFalse(engine.matches(company, "пошта  клуб", 0));
	}

	@Test
	public void sorterOrdersByName() {
		Vector companies = new Vector();
		String[] names = { "Б", "А", "2", "Аб" };
		for (int i = 0; i < names.length; i++) {
			Company company = new Company();
			company.name = names[i];
			companies.addElement(company);
		}
		// Digits come before Cyrillic letters, and a name comes before a longer name it begins: 2,
		// А, Аб, Б.
		assertEquals("2|А|Аб|Б|", names(new Sorter().sortByName(companies)));
	}

	@Test
	public void recordStoreReadsBackARecordWrittenBeforeItExisted() throws Exception {
		MidletJobsTest.launch();
		RecordStoreText store = new RecordStoreText(null, "rules_test", 60);
		// Record 2 can be written to a new store, after which record 1, never written, reads as an
		// empty string.
		assertTrue(store.writeRecord(2, "x"));
		assertEquals("x", store.readRecord(2));
		assertEquals("", store.readRecord(1));
		// A value of 60 characters, the same number given to the constructor, is written and read
		// back whole.
		String full = "123456789012345678901234567890123456789012345678901234567890";
		assertTrue(store.writeRecord(1, full));
		assertEquals(full, store.readRecord(1));
		store.close();
	}
}
