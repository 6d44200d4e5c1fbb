import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the file jobs rest on. */
public class RulesTest {

	@Test
	public void fileSizeUnits() {
		MiniXplorer app = Phone.start();
		assertEquals("1023bytes", app.getFileSize(1023));
		assertEquals("1KB", app.getFileSize(1024));
		assertEquals("1023KB", app.getFileSize(1024 * 1024 - 1));
		assertEquals("3MB", app.getFileSize(3 * 1024 * 1024 + 1));
	}

	@Test
	public void dateFormatReordersTheFields() {
		assertEquals("07 Dec 2026 23:41:13", Phone.start().Dateformat("Mon Dec 07 23:41:13 UTC 2026"));
	}

	/** Browse walks the cut to the parent and back to the roots; at the roots ".." stays there. */
	@Test
	public void upAtTheRootsStaysThere() {
		Phone.start();
		Phone.open("/");
		Phone.app.traverseDirectory("..");
		assertEquals("/", Phone.field(Phone.app, MiniXplorer.class, "currDirName"));
	}
}
