import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Each job of INFOGUIDE, driven as a user does in MicroEmulator's headless mode
public class MidletJobsTest {

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	// Starts the MIDlet as the emulator does: the splash is shown first
	static Midlet launch() throws InterruptedException {
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "Midlet" });
		for (int i = 0; i < 50 && (MIDletBridge.getCurrentMIDlet() == before || current() == null); i++)
			Thread.sleep(100);
		return (Midlet) MIDletBridge.getCurrentMIDlet();
	}

	// Starts the MIDlet and waits out the splash
	static Midlet start() throws InterruptedException {
		Midlet midlet = launch();
		for (int i = 0; i < 60 && current().getTitle().length() == 0; i++)
			Thread.sleep(100);
		return midlet;
	}

	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		Midlet midlet = launch();
		assertEquals("Ужгород INFOGUIDE©", ((StringItem) ((Form) current()).get(0)).getText());
		for (int i = 0; i < 60 && current().getTitle().length() == 0; i++)
			Thread.sleep(100);
		List menu = (List) current();
		assertEquals(midlet.menuForm, menu);
		String[] entries = { "Каталог", "Пошук", "Швидкий доступ", "Налаштунки", "Допомога", "Оновити", "Про нас", "Вийти" };
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], menu.getString(i));
	}
}
