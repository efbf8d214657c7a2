/*
 * Drives the MIDlet end to end in MicroEmulator's headless mode, pressing keys and soft buttons
 * the way a user would and checking each screen it reaches. The helpers find the current screen
 * through MIDletBridge and poll in 100 ms steps until that screen changes. They read a List or
 * Form back as one string whose entries each end in '|'. Device requests are caught by one message
 * listener, registered once for the class, and kept in a shared vector that selectItem clears
 * before each key press. Each test starts the MIDlet first, because every helper reads the MIDlet
 * the bridge holds as current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// Each job of INFOGUIDE, driven as a user does in MicroEmulator's headless mode
public class MidletJobsTest {

	// what the MIDlet asked the device to handle (platformRequest)
	static final Vector requests = new Vector();
	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				// Keeps the text after the first ': ', so a text such as 'Request:
				// tel:+380000000013' yields 'tel:+380000000013'. With no ': ' present, indexOf
				// gives -1 and only the first character is dropped.
				requests.addElement(text.substring(text.indexOf(": ") + 2));
			}
		});
	}

	/**
	 * Resolves the display of whichever MIDlet the bridge reports as current at the moment of each
	 * call.
	 */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	// Starts the MIDlet as the emulator does: the splash is shown first
	static Midlet launch() throws InterruptedException {
		// Remembers the MIDlet current before this launch, so that the loop does not take an
		// instance left by an earlier test for the new one.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "Midlet" });
		// Polls at most 50 times at 100 ms, about five seconds, until a new MIDlet is current and
		// has set a screen. On timeout it goes on and returns whatever the bridge holds.
		for (int i = 0; i < 50 && (MIDletBridge.getCurrentMIDlet() == before || current() == null); i++)
			Thread.sleep(100);
		return (Midlet) MIDletBridge.getCurrentMIDlet();
	}

	// Waits out the splash
	static Midlet started(Midlet midlet) throws InterruptedException {
		// Treats a missing screen or one with an empty title as still starting, and waits at most
		// 60 × 100 ms for a titled one.
		for (int i = 0; i < 60 && (current() == null || current().getTitle().length() == 0); i++)
			Thread.sleep(100);
		return midlet;
	}

	static Midlet start() throws InterruptedException {
		return started(launch());
	}

	// A second start of the program, its first start stored some days ago
	static Midlet restart(int daysAgo) throws Exception {
		// fs_options also keeps the font size in record 1, as settingsKeepFontSizeInRecordStore
		// checks.
		RecordStoreText store = new RecordStoreText(null, "fs_options", 60);
		// Backdates the stored start time. For daysAgo 31 the value is now minus 31 × 86 400 000
		// ms. The 24L keeps the product in long arithmetic, which int would overflow past about 24
		// days.
		store.writeRecord(2, String.valueOf(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000));
		store.close();
		// A fresh Midlet is started directly instead of through Headless, so it starts after the
		// record above has been written.
		Midlet midlet = new Midlet();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		return started(midlet);
	}

	/**
	 * Returns as soon as the current screen differs from before. Otherwise it returns after five
	 * seconds, so a step that is expected to change nothing waits the full timeout.
	 */
	static Displayable waitFor(Displayable before) throws InterruptedException {
		for (int i = 0; i < 50 && current() == before; i++)
			Thread.sleep(100);
		return current();
	}

	// The select key; its command may end the MIDlet before the key is released
	static void selectKey() {
		DisplayAccess display = display();
		display.keyPressed(-5);
		display.keyReleased(-5);
	}

	// The select key on an entry of the current list
	static Displayable choose(int index) throws InterruptedException {
		List list = (List) current();
		// The entry is selected first so that the select key acts on it. The result is the next
		// screen, or the same list after the timeout.
		list.setSelectedIndex(index, true);
		selectKey();
		return waitFor(list);
	}

	// A soft key: SOFT1 (left) holds the BACK commands, SOFT2 (right) the OK ones
	static Displayable press(String name) throws InterruptedException {
		Displayable before = current();
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		Vector buttons = DeviceFactory.getDevice().getButtons();
		// Sends a press and release to every button with a matching name. An unknown name sends
		// nothing and just waits out the timeout.
		for (int i = 0; i < buttons.size(); i++) {
			J2SEButton button = (J2SEButton) buttons.elementAt(i);
			if (button.getName().equals(name)) {
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
			}
		}
		return waitFor(before);
	}

	// The select key on an item of a form; MicroEmulator 2.0.4 gives a StringItem no focus, so it is put there
	static String selectItem(Form form, int index) throws Exception {
		Field focus = Form.class.getDeclaredField("focusItemIndex");
		focus.setAccessible(true);
		focus.setInt(form, index);
		// Cleared so that a request from an earlier step is not returned.
		requests.removeAllElements();
		selectKey();
		// Waits at most three seconds and returns the first request, or null if none arrived.
		for (int i = 0; i < 30 && requests.isEmpty(); i++)
			Thread.sleep(100);
		return requests.isEmpty() ? null : (String) requests.elementAt(0);
	}

	static String text(Displayable screen) {
		StringBuffer text = new StringBuffer();
		// A List gives its entry strings. Any other screen is cast to a Form whose items must all
		// be StringItems, each written as label then text with no separator between them.
		if (screen instanceof List)
			for (int i = 0; i < ((List) screen).size(); i++)
				text.append(((List) screen).getString(i)).append('|');
		else
			for (int i = 0; i < ((Form) screen).size(); i++)
				text.append(((Form) screen).get(i).getLabel()).append(((StringItem) ((Form) screen).get(i)).getText()).append('|');
		return text.toString();
	}

	static boolean ended(Midlet midlet) throws InterruptedException {
		// Waits at most three seconds for the bridge to stop reporting this MIDlet, then says
		// whether it did.
		for (int i = 0; i < 30 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(100);
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		Midlet midlet = launch();
		// Read before any wait, so the first screen is expected to be the splash form with the
		// title in its first item.
		assertEquals("Ужгород INFOGUIDE©", ((StringItem) ((Form) current()).get(0)).getText());
		assertSame(midlet.menuForm, waitFor(current()));
		assertEquals("Каталог|Пошук|Швидкий доступ|Налаштунки|Допомога|Оновити|Про нас|Вийти|", text(current()));
	}

	@Test
	public void catalogByCategoriesLeadsToCompanyCardAndBack() throws Exception {
		Midlet midlet = start();
		// Main menu entry 0 opens the catalog, and its entry 0 lists categories, each label
		// carrying its company count in brackets.
		choose(0);
		List categories = (List) choose(0);
		assertEquals(21, categories.size());
		assertEquals("Авто(3)", categories.getString(0));
		Displayable subcategories = choose(0);
		assertEquals("Автосервіс(2)|Автомагазини(1)|", text(subcategories));
		Displayable companies = choose(0);
		assertEquals("Автодоктор|Бокс-Сервіс|", text(companies));
		Form card = (Form) choose(0);
		assertEquals("Автодоктор\n|Ремонт двигунів та ходової частини\n|вул. Гагаріна, 10\n|+380000000010\n|Працюємо без вихідних\n|",
				text(card));
		// Each SOFT1 press goes back exactly one level to the very same screen object, not a
		// rebuilt one.
		assertSame(companies, press("SOFT1"));
		assertSame(subcategories, press("SOFT1"));
		assertSame(categories, press("SOFT1"));
		assertSame(midlet.menuForm, press("SOFT1"));
	}

	@Test
	public void catalogByAlphabetListsLettersThenCompanies() throws Exception {
		start();
		choose(0);
		// Catalog entry 1 lists by alphabet, and all names that start with a digit share one
		// '[0-9]' entry ahead of the letters.
		assertEquals("[0-9]|А|Б|Г|Д|К|Т|У|", text(choose(1)));
		assertEquals("Автовокзал|Автодеталі|Автодоктор|", text(choose(1)));
		assertEquals("Автодеталі", choose(1).getTitle());
	}

	@Test
	public void searchByNameAndByGoodsOpensCard() throws Exception {
		Midlet midlet = start();
		choose(1);
		// With the query 'а', SOFT2 is expected to leave the search form current.
		midlet.searchTextField.setString("а");
		assertSame(midlet.searchForm, press("SOFT2"));
		// Mixed case 'вОКЗАЛ' still finds both stations.
		midlet.searchTextField.setString("вОКЗАЛ");
		assertEquals("Автовокзал|Залізничний вокзал|", text(press("SOFT2")));
		assertSame(midlet.searchForm, press("SOFT1"));
		midlet.searchTextField.setString("бограч");
		// Choice 1 searches by goods, so 'бограч' finds a company whose name does not contain it.
		midlet.searchChoiceGroup.setSelectedIndex(1, true);
		assertEquals("Деца у Нотаря|", text(press("SOFT2")));
		assertEquals("Деца у Нотаря", choose(0).getTitle());
	}

	@Test
	public void quickAccessListsItsCompaniesAndReturnsFromCard() throws Exception {
		start();
		// Main menu entry 2 opens quick access, which has its own categories and counts.
		assertEquals("Екстрені служби(2)|Аптеки цілодобово(1)|Вокзали(1)|", text(choose(2)));
		Displayable companies = choose(0);
		assertEquals("Пожежна служба|Швидка допомога|", text(companies));
		assertEquals("Швидка допомога", choose(1).getTitle());
		assertSame(companies, press("SOFT1"));
	}

	@Test
	public void phonesOfCardAndAboutAreCalled() throws Exception {
		start();
		choose(0);
		choose(0);
		choose(1);
		choose(0);
		// The path is catalog, categories, the second category, its first subcategory and its
		// first company.
		Form card = (Form) choose(0);
		// Items 3 and 5 of this card are expected to be phone numbers, with a 'Факс' label item
		// between them. Selecting a number issues a tel: request.
		assertEquals("tel:+380000000013", selectItem(card, 3));
		assertEquals("Факс\n", ((StringItem) card.get(4)).getText());
		assertEquals("tel:+380000000014", selectItem(card, 5));
		// Four backs lead from the card to the main menu, whose entry 6 is the about form with a
		// phone in item 1.
		press("SOFT1");
		press("SOFT1");
		press("SOFT1");
		press("SOFT1");
		assertEquals("tel:+380000000001", selectItem((Form) choose(6), 1));
	}

	@Test
	public void settingsKeepFontSizeInRecordStore() throws Exception {
		Midlet midlet = start();
		choose(3);
		// Index 2 is expected to be stored as 'large' in record 1 and read back into the choice
		// group of a newly built Midlet.
		midlet.fontSizeChoiceGroup.setSelectedIndex(2, true);
		assertEquals("Збережено", ((Alert) press("SOFT2")).getTitle());
		assertEquals("large", new RecordStoreText(null, "fs_options", 60).readRecord(1));
		assertEquals(2, new Midlet().fontSizeChoiceGroup.getSelectedIndex());
	}

	@Test
	public void helpAndAboutShowTextAndReturnToMenu() throws Exception {
		Midlet midlet = start();
		assertTrue(text(choose(4)).startsWith("Ви можете безкоштовно отримати"));
		assertSame(midlet.menuForm, press("SOFT1"));
		assertTrue(text(choose(6)).startsWith("Доброго часу"));
		assertSame(midlet.menuForm, press("SOFT1"));
	}

	@Test
	public void updateAsksForJadOrApkAndEnds() throws Exception {
		Midlet midlet = start();
		Form update = (Form) choose(5);
		assertEquals("[ Оновлення каталогу ]", update.getTitle());
		// Selecting either download item issues a request and ends the MIDlet, so the MIDlet is
		// started again before the second one.
		assertEquals("http://infoguide.example/mtk.jad", selectItem(update, 1));
		assertTrue(ended(midlet));
		midlet = start();
		assertEquals("http://infoguide.example/app.apk", selectItem((Form) choose(5), 3));
		assertTrue(ended(midlet));
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		Midlet midlet = start();
		((List) current()).setSelectedIndex(7, true);
		selectKey();
		assertTrue(ended(midlet));
	}

	@Test
	public void startAfterThirtyDaysAsksToUpdate() throws Exception {
		start();
		// A backdate of 31 days brings up the update question and one of 29 days does not. SOFT2
		// answers it with the update form and SOFT1 with the main menu.
		restart(31);
		assertEquals("Оновити довідник?|", text(current()));
		assertEquals("[ Оновлення каталогу ]", press("SOFT2").getTitle());
		assertSame(restart(31).menuForm, press("SOFT1"));
		assertSame(restart(29).menuForm, current());
	}
}
