/*
 * Stand-in for the phone's media player (JSR-135 Player) over one file. There is no decoder and
 * no renderer here: it keeps the life cycle and the media clock, and its controls keep what they
 * are told, but nothing is heard or drawn.
 */
package javax.microedition.media;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

class FilePlayer implements Player {

	private final String locator;

	private int state = UNREALIZED;

	/** Media time in microseconds at the last stop or seek. */
	private long mediaTime;

	/** Wall clock in microseconds at the last start, while STARTED. */
	private long startedAt;

	private final Volume volume = new Volume();

	private final Video video = new Video();

	FilePlayer(String locator) {
		this.locator = locator;
	}

	private static long now() {
		return System.currentTimeMillis() * 1000;
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed: " + locator);
		}
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			startedAt = now();
			state = STARTED;
		}
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			mediaTime = getMediaTime();
			state = PREFETCHED;
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			mediaTime = getMediaTime();
		}
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == STARTED) {
			mediaTime = getMediaTime();
		}
		state = CLOSED;
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is not realized: " + locator);
		}
		mediaTime = now < 0 ? 0 : now;
		startedAt = now();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		return state == STARTED ? mediaTime + now() - startedAt : mediaTime;
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Always TIME_UNKNOWN in this stub, whereas a real JSR-135 player returns the duration once it
	 * is known.
	 */
	public long getDuration() {
		checkOpen();
		return TIME_UNKNOWN;
	}

	/**
	 * Always null in this stub, whereas a real JSR-135 player reports the content type of the
	 * media.
	 */
	public String getContentType() {
		checkOpen();
		return null;
	}

	/**
	 * The loop count is ignored here; a real player repeats playback that many times.
	 */
	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped in this stub, so no player events such as end of media are ever
	 * delivered, unlike a real JSR-135 player.
	 */
	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}

	public Control[] getControls() {
		checkOpen();
		return new Control[] { volume, video };
	}

	public Control getControl(String controlType) {
		checkOpen();
		if ("VolumeControl".equals(controlType)) {
			return volume;
		}
		if ("VideoControl".equals(controlType)) {
			return video;
		}
		return null;
	}

	private static class Volume implements VolumeControl {

		private int level = 100;

		private boolean muted;

		public synchronized int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			return this.level;
		}

		public synchronized int getLevel() {
			return level;
		}

		public synchronized void setMute(boolean mute) {
			muted = mute;
		}

		public synchronized boolean isMuted() {
			return muted;
		}
	}

	private static class Video implements VideoControl {

		int mode = -1;

		Object display;

		boolean visible, fullScreen;

		int width, height;

		public synchronized Object initDisplayMode(int mode, Object arg) {
			this.mode = mode;
			display = arg;
			return null;
		}

		public synchronized void setVisible(boolean visible) {
			this.visible = visible;
		}

		public synchronized void setDisplaySize(int width, int height) throws MediaException {
			this.width = width;
			this.height = height;
		}

		public synchronized void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
			fullScreen = fullScreenMode;
		}
	}
}
