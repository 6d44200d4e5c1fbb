/*
 * Opens sound and video files in FileCanvas and checks the player it builds: the file facts shown,
 * the full-screen flag for video, the keypad keys for pause, seek and volume, and that Back closes
 * the player. A file that cannot be opened must end in an error alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MediaTest {

	/** Shows a fresh folder e/media/ that holds one file of that many bytes, and opens the file. */
	static FileCanvas play(String name, int bytes) {
		Phone.freshFolder("media");
		Phone.write("media/" + name, new byte[bytes]);
		Phone.open("e/media/");
		Phone.choose(name, "cmdOpen");
		FileCanvas canvas = Phone.shown(FileCanvas.class);
		// Playback starts after the canvas is shown, so the started state is polled for.
		Phone.await("the player started", () -> canvas.getPlayer() != null && canvas.getPlayer().getState() == Player.STARTED);
		return canvas;
	}

	static void back(FileCanvas canvas) {
		// The player is kept before Back so its final state can be checked after the canvas lets
		// it go.
		Player player = canvas.getPlayer();
		Phone.press("plyBack");
		Phone.await("the list again", () -> Phone.list("e/media/"));
		assertEquals(Player.CLOSED, player.getState());
	}

	static void key(char key) {
		// Sends the key as a keypad press through MicroEmulator's display, as the phone's keys
		// would.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	@Test
	public void playAudio() {
		FileCanvas canvas = play("song.mp3", 700);
		assertEquals("song.mp3", Phone.field(canvas, FileCanvas.class, "fileName"));
		// 700 bytes is under 1024, so the size stays in bytes.
		assertEquals("700bytes", Phone.field(canvas, FileCanvas.class, "fileSize"));
		assertEquals("MP3", Phone.field(canvas, FileCanvas.class, "fileType"));
		assertEquals("00:00", Phone.field(canvas, FileCanvas.class, "duration"));
		back(canvas);
	}

	@Test
	public void playVideo() {
		FileCanvas canvas = play("clip.3gp", 3000);
		// Video sets the canvas's full-screen flag, read from Displayable by reflection.
		assertTrue((Boolean) Phone.field(canvas, Displayable.class, "fullScreenMode"));
		back(canvas);
	}

	@Test
	public void keysPauseSeekAndChangeTheVolume() {
		FileCanvas canvas = play("song.amr", 2048);
		Player player = canvas.getPlayer();
		// '5' toggles pause: STARTED drops to PREFETCHED, and pressing it again plays on.
		key('5');
		Phone.await("paused", () -> player.getState() == Player.PREFETCHED);
		key('5');
		Phone.await("playing again", () -> player.getState() == Player.STARTED);
		// The duration is unknown, so 6 and 4 jump by 10 s.
		key('6');
		// Media time is in microseconds, so 10000000 is 10 s.
		Phone.await("10 s on", () -> player.getMediaTime() >= 10000000);
		key('4');
		// Jumping back 10 s from at least 10 s must land below 5 s.
		Phone.await("10 s back", () -> player.getMediaTime() < 5000000);
		assertEquals(Player.STARTED, player.getState());
		VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
		// Volume starts at 50 and moves in steps of 10: '2' gives 60, then each '8' gives 50 and
		// 40.
		assertEquals(50, volume.getLevel());
		key('2');
		Phone.await("louder", () -> volume.getLevel() == 60);
		key('8');
		key('8');
		Phone.await("softer", () -> volume.getLevel() == 40);
		back(canvas);
	}

	@Test
	public void aFileThatCannotBePlayedIsAnError() {
		Phone.freshFolder("media", "gone.mp3");
		// The file is listed and then deleted before it is opened, so creating its player fails.
		Phone.file("media/gone.mp3").delete();
		Phone.choose("gone.mp3", "cmdOpen");
		assertEquals("Ошибка", Phone.shown(Alert.class).getTitle());
	}
}
