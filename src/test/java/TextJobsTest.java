import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Read, edit and make text files. */
public class TextJobsTest {

	static Form form(String title) {
		return Phone.await(title, () -> Phone.screen() instanceof Form && title.equals(Phone.screen().getTitle()) ? (Form) Phone.screen() : null);
	}

	static String text(Form f) {
		return ((StringItem) f.get(0)).getText();
	}

	static TextBox textBox() {
		return Phone.await("a text box", () -> Phone.screen() instanceof TextBox ? (TextBox) Phone.screen() : null);
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(FileJobsTest.file(path).toPath()), StandardCharsets.UTF_8);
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
		for (int i = 0; i < 2500; i++) {
			s.append((char) ('a' + i / 1000));
		}
		openText("read", "long.txt", s.toString());
		assertEquals(s.substring(0, 1000), text(form("long.txt")));
		Phone.press("cmdNext");
		assertEquals(s.substring(1000, 2000), text(form("Страница 2 в 3")));
		Phone.press("cmdPrev");
		form("Страница 1 в 3");
		Phone.press("cmdGoto");
		textBox().setString("3");
		Phone.press("cmdToPage");
		assertEquals(s.substring(2000), text(form("Страница 3 в 3")));
		Phone.press("cmdGoto");
		textBox().setString("4");
		Phone.press("cmdToPage");
		assertEquals("Страница несуществует! Введите 1 - 3", FileJobsTest.alert().getString());
		Phone.press("ConfNO");
		Phone.await("the list", () -> Phone.list("e/read/"));
	}

	@Test
	public void editRewritesTheFile() throws Exception {
		openText("edit", "notes.ini", "old text");
		form("notes.ini");
		Phone.press("cmdEdit");
		TextBox box = textBox();
		assertEquals("old text", box.getString());
		box.setString("новый текст");
		Phone.press("cmdSave");
		Phone.await("saved", () -> FileJobsTest.file("edit/notes.ini").length() == "новый текст".getBytes(StandardCharsets.UTF_8).length);
		assertEquals("новый текст", read("edit/notes.ini"));
	}

	@Test
	public void newTextFileOnATakenName() throws Exception {
		Phone.freshFolder("newtext", "note.txt");
		Phone.press("cmdNewFile");
		textBox().setString("hello");
		Phone.press("cmdSaveAs");
		Phone.await("the name box", () -> Phone.screen() instanceof TextBox && "Сохранить имя".equals(Phone.screen().getTitle()));
		textBox().setString("note");
		Phone.press("cmdSaveAsOK");
		Phone.await("note(1).txt", () -> FileJobsTest.file("newtext/note(1).txt").length() == 5);
		assertEquals("hello", read("newtext/note(1).txt"));
		assertTrue(FileJobsTest.file("newtext/note.txt").length() == 1);
	}
}
