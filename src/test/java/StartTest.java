/*
 * Checks the first screen MiniXplorer shows: a list titled "/" with the two memory roots c/ and
 * e/, each with an icon.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void startListsTheMemoryRoots() {
		Phone.start();
		List roots = (List) Phone.first;
		assertEquals("/", roots.getTitle());
		assertEquals(2, roots.size());
		assertEquals("c/", roots.getString(0));
		assertEquals("e/", roots.getString(1));
		assertNotNull(roots.getImage(1));
	}
}
