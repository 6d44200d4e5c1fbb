/*
 * Checks MiniXplorer's information screens: file and folder properties, the image view, About, the
 * progress form, and exit. Each test builds its files with Phone, opens them with MiniXplorer's
 * commands, and reads form text from the form's first StringItem via Phone.text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Properties, images, about, progress and exit. */
public class InfoJobsTest {

	@Test
	public void filePropertiesShownAndWriteTurnedOff() throws Exception {
		Phone.freshFolder("props");
		// 2048 bytes is shown as "2KB", at 1024 bytes to the kilobyte.
		Phone.write("props/p.txt", new byte[2048]);
		Phone.open("e/props/");
		Phone.choose("p.txt", "cmdDetail");
		Form f = Phone.form("Свойства");
		// The expected date is built from the file's own modification time through the app's
		// Dateformat, so it matches whenever the test runs.
		String date = Phone.app.Dateformat(new Date(Phone.file("props/p.txt").lastModified()).toString());
		assertEquals("Имя файла:\np.txt\n\nРазмер файла:\n2KB\n\nТип файла:\nTXT\n\nДата создания:\n" + date + "\n\n", Phone.text(f));
		// The form's third item is the write choice; index 1 turns write access off, and cmdChange
		// applies it to the file.
		ChoiceGroup write = (ChoiceGroup) f.get(2);
		assertEquals("Запись", write.getLabel());
		write.setSelectedIndex(1, true);
		Phone.press("cmdChange");
		Phone.newList("e/props/", f);
		// The change is checked on the host file as a cleared owner write bit.
		assertFalse(Files.getPosixFilePermissions(Phone.file("props/p.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));
	}

	@Test
	public void folderPropertiesCountAllLevels() {
		// "d/s/t/" gives d two folders below it, s and t.
		Phone.freshFolder("dirprops", "d/s/t/");
		Phone.write("dirprops/d/x.txt", new byte[10]);
		Phone.write("dirprops/d/s/y.txt", new byte[20]);
		Phone.write("dirprops/d/s/t/z.txt", new byte[30]);
		Phone.open("e/dirprops/");
		Phone.choose("d/", "cmdDetail");
		// The size adds files at every depth: 10 + 20 + 30 = 60 bytes.
		assertEquals("Содержимое:\n3 Файл, 2 Папка\n\nРазмер файла:\n60bytes\n\n", Phone.text(Phone.form("Свойства")));
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image encoded as PNG makes a file that decodes as a real image.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void viewImageFittedWithItsAspect() throws Exception {
		Phone.freshFolder("image");
		Phone.write("image/wide.png", png(640, 480));
		List l = Phone.open("e/image/");
		Phone.choose("wide.png", "cmdOpen");
		FileCanvas canvas = Phone.shown(FileCanvas.class);
		// The scaled image the canvas holds is read by reflection.
		Image shown = (Image) Phone.field(canvas, FileCanvas.class, "currentImage");
		assertTrue(shown.getWidth() < canvas.getWidth() && shown.getHeight() < canvas.getHeight());
		// Width must follow the 640:480 aspect to within one pixel for rounding; for example, a
		// height of 240 expects a width of 320.
		assertEquals(640 * shown.getHeight() / 480, shown.getWidth(), 1);
		Phone.press("cmdClose");
		Phone.await("the list", () -> Phone.screen() == l);
	}

	@Test
	public void anEmptyOrTooLargeImageIsRefused() {
		Phone.freshFolder("noimage");
		Phone.write("noimage/empty.png", new byte[0]);
		// 256001 bytes is one byte over 256000; an empty file gets the same alert text.
		Phone.write("noimage/large.jpg", new byte[256001]);
		for (String name : new String[] { "empty.png", "large.jpg" }) {
			Phone.open("e/noimage/");
			Phone.choose(name, "cmdOpen");
			assertEquals("Изображение слишком большое.", Phone.shown(Alert.class).getString());
		}
	}

	@Test
	public void aboutShowsTheVersion() {
		List l = Phone.freshFolder("about");
		Phone.press("cmdAbout");
		assertTrue(Phone.text(Phone.form("О проге")).startsWith("MiniXplorer Version 1.0.2"));
		Phone.press("ConfNO");
		Phone.newList("e/about/", l);
	}

	@Test
	public void stopOnTheProgressFormReturnsToTheList() {
		List l = Phone.freshFolder("progress");
		// ProgForm is called directly, as a copy would call it, to show the progress form.
		Phone.app.ProgForm("Копирование");
		Phone.form("Прогресс");
		Phone.press("cmdStop");
		Phone.newList("e/progress/", l);
	}

	@Test
	public void exitEndsTheMIDlet() {
		Phone.start();
		Phone.press("exit");
		// After exit the emulator's current MIDlet is no longer this instance; Phone.start starts
		// a new one when needed.
		Phone.await("MiniXplorer ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.app);
	}
}
