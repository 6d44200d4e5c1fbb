/*
 * Stand-in for the phone's media player (JSR-135 Manager): MicroEmulator's createPlayer(String)
 * gives null. This one opens the locator as a file and hands back a FilePlayer for it.
 */
package javax.microedition.media;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
		try {
			if (!fc.exists()) {
				throw new MediaException("No such file: " + locator);
			}
		} finally {
			fc.close();
		}
		return new FilePlayer(locator);
	}
}
