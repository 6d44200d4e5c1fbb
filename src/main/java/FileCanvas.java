/*
 * A full-screen MIDP canvas that plays an audio or video file through the Mobile Media API, or
 * shows a picture scaled to the screen. playMedia creates and starts the shared Player and, for
 * audio, fills the name, size, type and duration strings that paint draws over bundled artwork,
 * while setImage decodes image bytes and downsamples them into currentImage. ContentType is set by
 * whichever of these ran last and chooses what paint draws, so one of them must run before the
 * first repaint. Each key press starts its own thread that seeks, pauses or resumes, or changes
 * the volume on that same player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

class FileCanvas extends Canvas {

    private Image image;
     private Image playerctrl;
    private String fileName;
    private String fileSize;
    private String fileType;

    /**
     * Filled only on the audio path, by getMetaInfo.
     */
    private String duration = null;

    private Player player;

    private VolumeControl vol;

    private VideoControl vc;

    /**
     * Holds "audio", "video" or "Picture"; paint draws an audio screen, the scaled picture, or for
     * anything else a plain black background.
     */
    private String ContentType;

    private String[] metaKeys;
    private String[] metaInfo;

    private Image currentImage;

    /**
     * Pads the decimal form to len characters with zeros in front, or behind when leadingZeros is
     * false; longer values come back unchanged, e.g. (5, 2, true) gives "05".
     */
    private String formatNumber(long num, int len, boolean leadingZeros) {
        StringBuffer ret = new StringBuffer(String.valueOf(num));

        if (leadingZeros) {
            while (ret.length() < len) {
                ret.insert(0, '0');
            }
        } else {
            while (ret.length() < len) {
                ret.append('0');
            }
        }
        return ret.toString();
    }

    /**
     * Takes microseconds and first cuts them to tenths of a second, so ts / 600 is minutes and (ts
     * % 600) / 10 is seconds; 83,500,000 us gives ts 835 and "01:23", and an unknown duration of
     * -1 gives "00:00".
     */
    private String timeDisplay(long us) {
        long ts = (us / 100000);

        return (formatNumber(ts / 600, 2, true) + ':' +
                formatNumber((ts % 600) / 10, 2, true));
    }

    /**
     * Integer-divides by 1024 while the value is above 1024, labelling the first division KB and
     * any later one MB; 3,000,000 becomes 2929 then 2, giving "2MB", and exactly 1024 stays
     * "1024bytes".
     */
    public String getFileSize(long fSize) {
        String memoryType = null;

        while (fSize > 1024) {
            if (memoryType == null) {
                memoryType = "KB";
            } else {
                memoryType = "MB";
            }
            fSize = fSize / 1024;
        }

        return (fSize + (memoryType == null ? "bytes" : memoryType));
    }

    /**
     * The type is the last three characters of file, so file needs at least three; player must
     * already exist because the duration is read from it.
     */
    public void getMetaInfo(String loc, String file, long size) {
        String type = file.substring(file.length() - 3, file.length());

        fileName = file;
        fileSize = getFileSize(size);
        fileType = type.toUpperCase();
        duration = timeDisplay(player.getDuration());

    }

    public void playMedia(String loc, String file, long size, String mediaType) throws IOException, MediaException {

        ContentType = mediaType;

        // loc is joined straight onto file, so it has to carry its own trailing separator.
        player = Manager.createPlayer(loc + file);
        // Prefetching already realizes the player, so the realize call that follows returns at
        // once.
        player.prefetch();
        player.realize();

        if (mediaType.equals("video")) {
            // Video is rendered directly onto this canvas at full screen; paint only supplies the
            // black background behind it.
            vc = (VideoControl) player.getControl("VideoControl");
            vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            vc.setVisible(true);
            vc.setDisplaySize(getWidth(), getHeight());
            vc.setDisplayFullScreen(true);
        }

        if (mediaType.equals("audio")) {
            // Called after the player is created, since getMetaInfo reads its duration.
            getMetaInfo(loc, file, size);
        }

        // Not every player offers volume control, hence the null check; 50 is the middle of the 0
        // to 100 level range.
        vol = (VolumeControl) player.getControl("VolumeControl");
        if (vol != null) {
            vol.setLevel(50);
        }

        player.start();

    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Fits the image inside the expected box minus padding while keeping its aspect ratio, then
     * clamps each side to the source so it is never enlarged; a 640x480 image on a 240x320 canvas
     * with padding 1 gives width 239 and height 239*480/640 = 179, which fits under 319.
     */
    private final Image getThumbnailWrapper(Image image, int expectedWidth,
            int expectedHeight, int padding) {

        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();

        int thumbWidth = -1;
        int thumbHeight = -1;


        if (sourceWidth >= sourceHeight) {
            thumbWidth = expectedWidth - padding;
            thumbHeight = (thumbWidth * sourceHeight) / sourceWidth;
            if (thumbHeight > expectedHeight - padding) {
                thumbHeight = expectedHeight - padding;
                thumbWidth = (thumbHeight * sourceWidth) / sourceHeight;
            }
        } else {
            thumbHeight = expectedHeight - padding;
            thumbWidth = (thumbHeight * sourceWidth) / sourceHeight;
            if (thumbWidth > expectedWidth - padding) {
                thumbWidth = expectedWidth - padding;
                thumbHeight = (thumbWidth * sourceHeight) / sourceWidth;
            }
        }

        thumbHeight= (sourceHeight< thumbHeight ? sourceHeight : thumbHeight);
        thumbWidth= (sourceWidth< thumbWidth ? sourceWidth :thumbWidth);
        return getThumbnail(image, thumbWidth, thumbHeight);
    }
    /**
     * Nearest-neighbour downsampling using one integer step, sourceWidth / thumbWidth, for both
     * axes; after each step the position is nudged by one so the samples spread across the source,
     * e.g. 640 to 239 gives ratio 2, and at x = 0 tmp is 2 + 239*2 = 480, below 638, so the next
     * column becomes 3.
     */
    private final Image getThumbnail(Image image, int thumbWidth, int thumbHeight) {
        int x = 0, y = 0, z = 0;
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int ratio = sourceWidth / thumbWidth;

        int[] in = new int[sourceWidth];
        int[] out = new int[thumbWidth * thumbHeight];
        int[] cols = new int[thumbWidth];

        int pos = 0;
        for (x = 0; x < thumbWidth; x++) {
            cols[x] = pos;
            pos += ratio;
            int tmp = pos + (thumbWidth - x) * ratio;
            if (tmp > sourceWidth) {
                pos--;
            } else if (tmp < sourceWidth - ratio) {
                pos++;
            }
        }

        pos = 0;
        x = 0;
        z = 0;
        for (y = 0; y < thumbHeight; y++) {
            // Reads the single source row at pos, then copies the precomputed columns out of it.
            image.getRGB(in, 0, sourceWidth, 0, pos, sourceWidth, 1);
            for (x = 0; x < thumbWidth; x++) {
                out[z++] = in[cols[x]];
            }
            pos += ratio;
            int tmp = pos + (thumbHeight - y) * ratio;
            if (tmp > sourceHeight) {
                pos--;
            } else if (tmp < sourceHeight - ratio) {
                pos++;
            }
        }
        // Passing true keeps the alpha channel of the sampled pixels.
        return Image.createRGBImage(out, thumbWidth, thumbHeight, true);
    }

    /**
     * Switches the canvas to picture mode and shrinks the decoded image to the canvas with one
     * pixel of padding.
     */
    public void setImage(byte[] im) {
        ContentType = "Picture";
        currentImage = Image.createImage(im, 0, im.length);
        currentImage = getThumbnailWrapper(currentImage, getWidth(), getHeight(), 1);
    }

    protected void paint(Graphics g) {

        if (ContentType.equals("audio")) {
             try {

                // The artwork and control strip are loaded from the application's resources on
                // every repaint.
                image = Image.createImage("/resource/art.png");
                playerctrl   = Image.createImage("/resource/control.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            g.setColor(207, 218, 231);
            g.fillRect(0, 0, getWidth(), getHeight());
            g
            .drawImage(image, getWidth(), 0,
            Graphics.TOP | Graphics.RIGHT);

            g.setColor(104, 166, 211);
            g.setFont(font);

            int line = 0;
            // The four text lines start a third of the way down the screen, 20 pixels apart.
            g.drawString(fileName, 5, (getHeight() / 3) + line, Graphics.TOP
            | Graphics.LEFT);
            g.drawString(fileSize, 5, (getHeight() / 3) + line + 20,
            Graphics.TOP | Graphics.LEFT);
            g.drawString(fileType, 5, (getHeight() / 3) + line + 40,
            Graphics.TOP | Graphics.LEFT);
            g.drawString(duration, 5, (getHeight() / 3) + line + 60,
            Graphics.TOP | Graphics.LEFT);

            g
            .drawImage(playerctrl, getWidth()/2, getHeight(),
            Graphics.HCENTER | Graphics.BOTTOM);

        } else if (ContentType.equals("Picture")) {

                 g.setColor(0, 0, 0);
                 g.fillRect(0, 0,  getWidth(), getHeight());
                 // The picture is drawn against the left edge, centred vertically.
                 g
                 .drawImage(currentImage, 0, ( getHeight()/2),
                 Graphics.LEFT | Graphics.VCENTER);


        }else{
             g.setColor(0, 0, 0);
             g.fillRect(0, 0,  getWidth(), getHeight());


        }

    }

    public int getWidth() {

        return super.getWidth();
    }

    public int getHeight() {

        return super.getHeight();
    }

    /**
     * Positive key codes are printable characters and are logged as such, others are logged as
     * game actions; each branch runs its player calls on a new thread so the event thread is not
     * held up.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode > 0) {
            System.out.println("keyPressed " + (char) keyCode);
        } else {
            System.out.println("keyPressed action " + getGameAction(keyCode));
        }
        if ((char) keyCode == '6' || getGameAction(keyCode) == RIGHT) {
            new Thread(new Runnable() {

                public void run() {
                    if (player != null) {
                        try {
                            if (player.getState() == Player.STARTED) {

                                // Playback is stopped before seeking and restarted afterwards;
                                // when the player is not started the key simply starts it.
                                player.stop();

                                long mTime = player.getMediaTime();
                                // Default skip amount.
                                // 10 seconds in microseconds.
                                long jump = 1000 * 10000;
                                // Try to skip 1/20 of duration.
                                long duration = player.getDuration();
                                // A duration of -1 means it is unknown, which keeps the 10 second
                                // default; a 180 second track gives 9,000,000 us (9 s), while a 30
                                // second track gives 1.5 s, raised to 2 s.
                                if (duration >= 0) {
                                    jump = duration / 20;
                                    // skip 2 seconds at a minimum.
                                    if (jump < 2000 * 1000) {
                                        jump = 2000 * 1000;
                                    }
                                }

                                // Seeks forward from the current media time by the computed jump.
                                player.setMediaTime(mTime + jump);

                                player.start();
                            } else {
                                player.start();
                            }
                        } catch (MediaException me) {
                        }

                    }
                }
            }).start();
        } else if ((char) keyCode == '4' || getGameAction(keyCode) == LEFT) {
            new Thread(new Runnable() {

                public void run() {

                    if (player != null) {
                        try {
                            if (player.getState() == Player.STARTED) {

                                player.stop();

                                long mTime = player.getMediaTime();
                                // Default skip amount.
                                // 10 seconds in microseconds.
                                long jump = 1000 * 10000;
                                // Try to skip 1/20 of duration.
                                long duration = player.getDuration();
                                if (duration >= 0) {
                                    jump = duration / 20;
                                    // At least skip 2 seconds.
                                    if (jump < 2000 * 1000) {
                                        jump = 2000 * 1000;
                                    }
                                }
                                // Same jump as the forward branch, applied backwards from the
                                // current time.
                                player.setMediaTime(mTime - jump);

                                player.start();
                            } else {
                                player.start();
                            }
                        } catch (MediaException me) {
                        }
                    }
                }
            }).start();
        } else if ((char) keyCode == '5' || getGameAction(keyCode) == FIRE) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // Toggles between stopped and started; any exception, including one from a
                        // player not yet created, is swallowed.
                        int state = player.getState();
                        if (state == Player.STARTED) {
                            player.stop();
                        } else {
                            player.start();
                        }
                    } catch (Exception me) {
                    }
                }
            }).start();
        } else if ((char) keyCode == '2' || getGameAction(keyCode) == UP) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // The control is fetched again on every press and the level moved by 10;
                        // the library keeps levels within 0 to 100.
                        vol = (VolumeControl) player.getControl("VolumeControl");
                        if (vol != null) {
                            vol.setLevel(vol.getLevel() + 10);
                        }
                    } catch (Exception me) {
                    }
                }
            }).start();
        } else if ((char) keyCode == '8' || getGameAction(keyCode) == DOWN) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        vol = (VolumeControl) player.getControl("VolumeControl");
                        if (vol != null) {
                            // Mirrors the volume-up branch, lowering the level by 10.
                            vol.setLevel(vol.getLevel() - 10);
                        }
                    } catch (Exception me) {
                    }
                }
            }).start();
        }
    }
}
