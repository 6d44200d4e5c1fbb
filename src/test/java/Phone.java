import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

/**
 * The headless phone of the tests: MiniXplorer started in MicroEmulator with the JSR-75 file
 * system (the phone's memory is under user.home, set by the pom), driven by its own commands.
 */
final class Phone {

	static MiniXplorer app;

	/** The first screen that MiniXplorer showed. */
	static Displayable first;

	/** The phone's memory card, the root e/. */
	static final File card = new File(System.getProperty("user.home"), ".microemulator/filesystem/e");

	/** Starts MiniXplorer, again after it exited, and waits for its first screen. */
	static synchronized MiniXplorer start() {
		if (app == null || MIDletBridge.getCurrentMIDlet() != app) {
			Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "MiniXplorer" });
			app = await("MiniXplorer started", () -> MIDletBridge.getCurrentMIDlet() instanceof MiniXplorer ? (MiniXplorer) MIDletBridge.getCurrentMIDlet() : null);
			first = await("the first screen", () -> screen());
		}
		return app;
	}

	static Displayable screen() {
		return Display.getDisplay(app).getCurrent();
	}

	/** Waits for a screen of that kind. */
	static <T> T shown(Class<T> type) {
		return await(type.getSimpleName(), () -> type.isInstance(screen()) ? type.cast(screen()) : null);
	}

	/** Waits for the form with that title. */
	static Form form(String title) {
		return await(title, () -> screen() instanceof Form && title.equals(screen().getTitle()) ? (Form) screen() : null);
	}

	/** The text at the top of a form. */
	static String text(Form f) {
		return ((StringItem) f.get(0)).getText();
	}

	/** Waits up to ten seconds for a value other than null or false. */
	static <T> T await(String what, Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			T t = value.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what + "; the screen is " + describe(screen()));
	}

	/** Waits until no other thread has run MiniXplorer's code for 100 ms, so that the work it started in the background is done. */
	static void idle() {
		long[] quietSince = { System.currentTimeMillis() };
		await("MiniXplorer idle", () -> {
			if (Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
					&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("MiniXplorer")))) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] >= 100;
		});
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One of the MIDlet's own commands, by its field name. */
	static Command command(String name) {
		return (Command) field(app, MiniXplorer.class, name);
	}

	/** What the soft key of that command does on the screen shown. */
	static void press(String name) {
		app.commandAction(command(name), screen());
	}

	/** The list titled with that folder, once it is shown. */
	static List list(String folder) {
		Displayable d = screen();
		return d instanceof List && folder.equals(d.getTitle()) ? (List) d : null;
	}

	static int indexOf(List l, String entry) {
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(entry)) {
				return i;
			}
		}
		return -1;
	}

	/** Focuses the entry in the list shown and presses the command on it. */
	static void choose(String entry, String name) {
		List l = (List) screen();
		int i = indexOf(l, entry);
		if (i < 0) {
			throw new AssertionError(entry + " is not in " + describe(l));
		}
		l.setSelectedIndex(i, true);
		press(name);
	}

	/** The commands that the screen offers. */
	static Vector<Command> commands(Displayable d) {
		Vector<Command> all = new Vector<>();
		for (Object ui : ((DisplayableUI) field(d, Displayable.class, "ui")).getCommandsUI()) {
			all.add(((CommandUI) ui).getCommand());
		}
		return all;
	}

	/** Makes e/NAME/ afresh with the given entries (a name that ends with '/' is a folder, any other a file of one byte) and shows it. */
	static List freshFolder(String name, String... entries) {
		start();
		File dir = new File(card, name);
		delete(dir);
		dir.mkdirs();
		for (String entry : entries) {
			if (entry.endsWith("/")) {
				new File(dir, entry).mkdirs();
			} else {
				write(name + "/" + entry, new byte[1]);
			}
		}
		return open("e/" + name + "/");
	}

	static File file(String path) {
		return new File(card, path);
	}

	/** Writes a file in the phone's memory card. */
	static void write(String path, byte[] data) {
		File f = file(path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for a new list of that folder, after the screen that was shown before. */
	static List newList(String folder, Displayable before) {
		return await(folder, () -> screen() != before ? list(folder) : null);
	}

	/** Shows the folder, from the roots on, as Открыть on each part of its path would. */
	static List open(String path) {
		idle();
		try {
			Field f = MiniXplorer.class.getDeclaredField("currDirName");
			f.setAccessible(true);
			f.set(app, path);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Displayable before = screen();
		app.OpenDir();
		return newList(path, before);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	static String describe(Displayable d) {
		if (d instanceof List) {
			StringBuilder s = new StringBuilder("list " + d.getTitle() + ":");
			for (int i = 0; i < ((List) d).size(); i++) {
				s.append(' ').append(((List) d).getString(i));
			}
			return s.toString();
		}
		return d == null ? "nothing" : d.getClass().getSimpleName() + " " + d.getTitle();
	}
}
