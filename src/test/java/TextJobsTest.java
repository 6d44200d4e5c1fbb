/*
 * Checks text files: reading in pages with page jumps, editing and saving in place, and saving a
 * new file whose name is taken. Files are written as UTF-8 and read back from the card to compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Read, edit and make text files. */
public class TextJobsTest {

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Phone.file(path).toPath()), StandardCharsets.UTF_8);
	}

	static void openText(String folder, String name, String content) {
		Phone.freshFolder(folder);
		Phone.write(folder + "/" + name, content.getBytes(StandardCharsets.UTF_8));
		Phone.open("e/" + folder + "/");
		Phone.choose(name, "cmdOpen");
	}

	@Test
	public void readPagesAndGoToAPage() {
		StringBuilder s = new StringBuilder();
		// 1000 'a', then 1000 'b', then 500 'c', so a page boundary in the wrong place shows in
		// the text.
		for (int i = 0; i < 2500; i++) {
			s.append((char) ('a' + i / 1000));
		}
		openText("read", "long.txt", s.toString());
		// Pages hold 1000 characters, so 2500 give 3 pages; the first form is titled with the file
		// name, later ones with the page number.
		assertEquals(s.substring(0, 1000), Phone.text(Phone.form("long.txt")));
		Phone.press("cmdNext");
		assertEquals(s.substring(1000, 2000), Phone.text(Phone.form("Страница 2 в 3")));
		Phone.press("cmdPrev");
		Phone.form("Страница 1 в 3");
		Phone.press("cmdGoto");
		Phone.shown(TextBox.class).setString("3");
		Phone.press("cmdToPage");
		assertEquals(s.substring(2000), Phone.text(Phone.form("Страница 3 в 3")));
		Phone.press("cmdGoto");
		Phone.shown(TextBox.class).setString("4");
		Phone.press("cmdToPage");
		// Page 4 of 3 is refused with an alert that names the valid range.
		assertEquals("Страница несуществует! Введите 1 - 3", Phone.shown(Alert.class).getString());
		Phone.press("ConfNO");
		Phone.await("the list", () -> Phone.list("e/read/"));
	}

	@Test
	public void editRewritesTheFile() throws Exception {
		openText("edit", "notes.ini", "old text");
		Phone.form("notes.ini");
		Phone.press("cmdEdit");
		TextBox box = Phone.shown(TextBox.class);
		assertEquals("old text", box.getString());
		box.setString("новый текст");
		Phone.press("cmdSave");
		// Saving is polled by byte length: ten Cyrillic letters at two UTF-8 bytes each plus a
		// space give 21.
		Phone.await("saved", () -> Phone.file("edit/notes.ini").length() == "новый текст".getBytes(StandardCharsets.UTF_8).length);
		assertEquals("новый текст", read("edit/notes.ini"));
	}

	@Test
	public void newTextFileOnATakenName() throws Exception {
		Phone.freshFolder("newtext", "note.txt");
		Phone.press("cmdNewFile");
		Phone.shown(TextBox.class).setString("hello");
		Phone.press("cmdSaveAs");
		Phone.await("the name box", () -> Phone.screen() instanceof TextBox && "Сохранить имя".equals(Phone.screen().getTitle()));
		Phone.shown(TextBox.class).setString("note");
		// The plain name "note" is saved as note(1).txt because note.txt exists; its 5 bytes are
		// "hello".
		Phone.press("cmdSaveAsOK");
		Phone.await("note(1).txt", () -> Phone.file("newtext/note(1).txt").length() == 5);
		assertEquals("hello", read("newtext/note(1).txt"));
		// The existing note.txt keeps its single byte.
		assertTrue(Phone.file("newtext/note.txt").length() == 1);
	}
}
