/*
 * Drives MiniXplorer's file commands through Phone as a user would, pressing commands by field
 * name on the shown screen, and checks both the lists it shows and the files left on the card.
 * Each test starts from Phone.freshFolder, which rebuilds e/NAME/ from nothing and shows it, so
 * tests do not share files. A press always goes to whatever screen is current, so each step first
 * waits for the screen it expects. Background work is waited for with Phone.await, which polls
 * every 20 ms for up to 10 s, or with Phone.idle, which waits until no other thread has run
 * MiniXplorer code for 100 ms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Browse, new folder, rename, delete, copy, cut and mark several, as a user drives them. */
public class FileJobsTest {

	/** Types the text into the TextBox shown, then presses OK there. */
	static void type(String text, String ok) {
		// Phone.shown waits for a TextBox to be current, so the text lands in the box the previous
		// press opened and not on the list still shown before it.
		Phone.shown(TextBox.class).setString(text);
		Phone.press(ok);
	}

	@Test
	public void browse() {
		// "inner/deep/" makes two folders, but only the top level is listed, so three rows are
		// expected.
		List l = Phone.freshFolder("browse", "inner/deep/", "a.txt");
		assertEquals("..", l.getString(0));
		// The folder row is expected before the file, although "a.txt" sorts first by name.
		assertEquals("inner/", l.getString(1));
		assertEquals("a.txt", l.getString(2));
		assertNotNull(l.getImage(2));
		Phone.choose("inner/", "cmdOpen");
		// newList needs a screen other than l with that title, so the old list still being shown
		// does not satisfy it.
		Phone.newList("e/browse/inner/", l);
		Displayable before = Phone.screen();
		Phone.choose("..", "cmdOpen");
		Phone.newList("e/browse/", before);
		before = Phone.screen();
		// Back from a folder shows its parent, and from e/ the roots titled "/".
		Phone.press("cmdBack");
		Phone.newList("e/", before);
		before = Phone.screen();
		Phone.press("cmdBack");
		Phone.newList("/", before);
	}

	@Test
	public void newFolder() {
		Phone.freshFolder("mkdir");
		Phone.press("cmdMkdir");
		type("Docs", "cmdOK");
		// The index must be above 0 because row 0 is always "..".
		Phone.await("Docs/", () -> Phone.list("e/mkdir/") != null && Phone.indexOf(Phone.list("e/mkdir/"), "Docs/") > 0);
		assertTrue(Phone.file("mkdir/Docs").isDirectory());
		Phone.press("cmdMkdir");
		type("", "cmdOK");
		Phone.await("the list", () -> Phone.list("e/mkdir/"));
		// Only Docs is in the folder, so the empty name made no second folder.
		assertEquals(1, Phone.file("mkdir").list().length);
	}

	@Test
	public void rename() {
		Phone.freshFolder("rename", "old.txt", "keep.txt");
		Phone.choose("old.txt", "cmdRF");
		// The rename box opens filled with the current name.
		assertEquals("old.txt", Phone.shown(TextBox.class).getString());
		type("new.txt", "cmdRFOK");
		// Both the renamed file and the list returning are awaited, because the rename runs after
		// OK and then reshows the folder.
		Phone.await("new.txt", () -> Phone.file("rename/new.txt").exists() && Phone.list("e/rename/") != null);
		assertFalse(Phone.file("rename/old.txt").exists());
		// An empty name is refused.
		Phone.choose("keep.txt", "cmdRF");
		type("", "cmdRFOK");
		Phone.await("the list", () -> Phone.list("e/rename/"));
		assertTrue(Phone.file("rename/keep.txt").exists());
	}

	@Test
	public void deleteAfterCancelDeletesWhatIsChosen() {
		// tree/ holds folders and files at two depths, so deleting it needs the whole tree
		// removed.
		List l = Phone.freshFolder("delete", "f.txt", "tree/sub/deep/", "tree/sub/x.txt", "tree/y.txt");
		Phone.choose("f.txt", "cmdDel");
		// Waits for the confirmation alert first; pressing earlier would send ConfNO to the list.
		Phone.shown(Alert.class);
		Phone.press("ConfNO");
		l = Phone.newList("e/delete/", l);
		assertTrue(Phone.file("delete/f.txt").exists());
		Phone.choose("tree/", "cmdDel");
		Phone.shown(Alert.class);
		Phone.press("ConfYES");
		// The deletion runs in the background, so its end is polled instead of asserted at once.
		Phone.await("tree/ gone", () -> !Phone.file("delete/tree").exists());
		assertTrue(Phone.file("delete/f.txt").exists());
	}

	@Test
	public void dotDotIsRefused() {
		// Each row pairs a command with the exact alert text it must give when ".." is focused.
		String[][] refusals = { { "cmdRF", "Переименовать не возможно!" }, { "cmdDel", "Удаление не возможно!" },
				{ "cmdCopy", "Копировать не возможно!" }, { "cmdCut", "Вырезат не возможно!" } };
		for (String[] refusal : refusals) {
			// A fresh folder per round also replaces the alert left up by the round before.
			Phone.freshFolder("dotdot", "a.txt");
			Phone.choose("..", refusal[0]);
			assertEquals(refusal[1], Phone.shown(Alert.class).getString());
			assertTrue(Phone.file("dotdot/a.txt").exists());
		}
	}

	@Test
	public void copyMarkedTreeAndFileOntoATakenName() throws Exception {
		// src/c.txt and dst/c.txt share a name, so pasting c.txt into dst must pick another name.
		Phone.freshFolder("copy", "src/tree/sub/a.txt", "src/tree/b.txt", "src/c.txt", "dst/c.txt");
		// Real content lets the copy be checked byte for byte and not only by name.
		Files.write(Phone.file("copy/src/tree/sub/a.txt").toPath(), "deep".getBytes());
		List l = Phone.open("e/copy/src/");
		Phone.choose("tree/", "cmdMark");
		Phone.choose("c.txt", "cmdMark");
		Phone.press("cmdCopy");
		// Copy only takes note of the marked entries; the files move when Вставить is pressed in
		// dst/.
		paste(l, "e/copy/");
		Phone.idle();
		// Both marked entries are pasted, the file under a new name beside the taken one.
		assertTrue(Phone.file("copy/dst/Копировать в c.txt").exists());
		assertEquals("deep", new String(Files.readAllBytes(Phone.file("copy/dst/tree/sub/a.txt").toPath())));
		assertTrue(Phone.file("copy/dst/tree/b.txt").exists());
		// Copy leaves the sources in place.
		assertTrue(Phone.file("copy/src/tree/b.txt").exists() && Phone.file("copy/src/c.txt").exists());
		// A folder is not pasted into itself.
		List src = Phone.open("e/copy/src/");
		// The source folder is copied and then opened, so the paste below targets the folder
		// itself.
		Phone.choose("tree/", "cmdCopy");
		Phone.await("Вставить offered", () -> Phone.commands(src).contains(Phone.command("cmdPaste")));
		Phone.choose("tree/", "cmdOpen");
		Phone.newList("e/copy/src/tree/", src);
		Phone.press("cmdPaste");
		Phone.idle();
		// The expected text is the IOException's toString, class name included.
		assertEquals("java.io.IOException: Вставить папку в саму себя не возможно!", Phone.shown(Alert.class).getString());
		assertFalse(Phone.file("copy/src/tree/tree").exists());
	}

	/** Goes from the source folder to dst/ beside it and presses Вставить there. */
	static void paste(List source, String parent) {
		// Waits for Вставить to appear on the source list before leaving it, so the copy or cut
		// has been registered.
		Phone.await("Вставить offered", () -> Phone.commands(source).contains(Phone.command("cmdPaste")));
		Phone.press("cmdBack");
		// Back from the source folder shows the parent list, which must differ from the source
		// list.
		Displayable before = Phone.newList(parent, source);
		Phone.choose("dst/", "cmdOpen");
		Phone.newList(parent + "dst/", before);
		Phone.press("cmdPaste");
	}

	@Test
	public void cutMarkedFoldersAndFiles() {
		// dst already holds f.txt and a folder named as the copy of f.txt would be renamed, so the
		// later paste of f.txt has nowhere to go.
		Phone.freshFolder("cut", "src/a/", "src/o.txt", "src/tree/sub/n.txt", "src/f.txt", "dst/f.txt", "dst/Копировать в f.txt/");
		// m.txt takes a while to copy, so the entries after it are still waiting to be pasted.
		Phone.write("cut/src/m.txt", new byte[1 << 20]);
		List l = Phone.open("e/cut/src/");
		// The first entry is marked with cmdMark, which switches the list into mark mode; further
		// entries use cmdAddMark.
		Phone.choose("a/", "cmdMark");
		Phone.choose("m.txt", "cmdMark");
		Phone.choose("o.txt", "cmdAddMark");
		Phone.choose("tree/", "cmdAddMark");
		Phone.press("cmdCut");
		paste(l, "e/cut/");
		Phone.idle();
		assertTrue(Phone.file("cut/dst/a").isDirectory() && Phone.file("cut/dst/tree/sub/n.txt").exists());
		// 1 << 20 is 1048576 bytes, so m.txt was moved whole and not cut short by the paste that
		// followed it.
		assertTrue(Phone.file("cut/dst/m.txt").length() == 1 << 20 && Phone.file("cut/dst/o.txt").exists());
		// Only f.txt is left in src, so all four cut entries were removed after being pasted.
		assertEquals(1, Phone.file("cut/src").list().length);
		// The copy of f.txt fails, as its new name is taken by a folder: the original stays.
		l = Phone.open("e/cut/src/");
		Phone.choose("f.txt", "cmdCut");
		paste(l, "e/cut/");
		Phone.idle();
		// A failed paste of a cut file must not delete its source.
		assertTrue(Phone.file("cut/src/f.txt").exists());
	}

	@Test
	public void deletingAFolderThatCannotGoEnds() {
		// delDIR does not list hidden files, so a folder that holds one is never empty to it.
		Phone.freshFolder("undeletable", "hid/sub/.keep");
		Phone.choose("hid/", "cmdDel");
		Phone.shown(Alert.class);
		Phone.press("ConfYES");
		// idle would time out if the deletion kept running MiniXplorer code, so returning here
		// shows the delete ended.
		Phone.idle();
		assertTrue(Phone.file("undeletable/hid/sub/.keep").exists());
	}

	@Test
	public void markSeveralThenDeleteThem() {
		List l = Phone.freshFolder("mark", "a.txt", "b.txt", "c.txt");
		Phone.choose("a.txt", "cmdMark");
		// Mark mode is read from the list's selCommand by reflection: after the first mark the
		// select command becomes cmdAddMark.
		Phone.await("mark mode", () -> Phone.field(l, List.class, "selCommand") == Phone.command("cmdAddMark"));
		Phone.choose("b.txt", "cmdAddMark");
		// cmdDel is pressed with c.txt focused, yet only the marked a.txt and b.txt go.
		Phone.choose("c.txt", "cmdDel");
		Phone.shown(Alert.class);
		Phone.press("ConfYES");
		Phone.await("a.txt and b.txt gone", () -> !Phone.file("mark/a.txt").exists() && !Phone.file("mark/b.txt").exists());
		assertTrue(Phone.file("mark/c.txt").exists());
	}

	@Test
	public void removingTheLastMarkLeavesMarkMode() {
		List l = Phone.freshFolder("unmark", "a.txt");
		Phone.choose("a.txt", "cmdMark");
		Phone.choose("a.txt", "cmdRemMark");
		// Once no entry is marked the select command returns to cmdOpen.
		Phone.await("Открыть again", () -> Phone.field(l, List.class, "selCommand") == Phone.command("cmdOpen"));
		// The usual commands come back with it, and cmdRemMark is taken away.
		for (String name : new String[] { "cmdMark", "cmdRF", "cmdMkdir" }) {
			assertTrue(name, Phone.commands(l).contains(Phone.command(name)));
		}
		assertFalse(Phone.commands(l).contains(Phone.command("cmdRemMark")));
	}
}
