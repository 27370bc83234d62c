/*
 * Provides the application lifecycle for a game built on MIDlet, plus shared helpers for
 * resources, fonts, pseudo-random numbers, palette-patched PNG images and gradient images. The
 * platform calls startApp, pauseApp and destroyApp; these forward to the abstract onResume,
 * onPause and onDestroy hooks, and initGame runs once on first start. createCanvas creates the
 * Navigator and stores it, with this midlet, in static fields of Panel and ScreenBase so screens
 * can reach them. The paused and started flags decide whether startApp resumes or initialises. The
 * CRC table is built once in a static initializer and used only by buildPatchedImage.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet {
    /**
     * Public static flag for other classes; nothing here reads or writes it.
     */
    public static boolean askLanguage = false;
    public boolean paused = false;
    /**
     * Set on the first startApp, so a later startApp that follows no pause does nothing.
     */
    private boolean started = false;
    /**
     * Seed of nextRandom's generator; it starts at 0 and is changed only there, so the sequence is
     * the same on every launch.
     */
    private int randomSeed = 0;
    public Navigator canvas;
    public SoundManager sound;
    /**
     * 256-entry lookup table for the table-driven CRC in crc32, filled by buildCrcTable in the
     * static block below.
     */
    private static int[] crcTable;

    static {
        crcTable = new int[256];
        buildCrcTable();
    }

    /**
     * A call after pauseApp only clears paused and calls onResume. The first call creates the
     * canvas, runs initGame and requests a repaint. Any other call does nothing.
     */
    public void startApp() throws MIDletStateChangeException {
        if(this.paused) {
            this.paused = false;
            onResume();
        } else if(!this.started) {
            this.started = true;
            // The canvas and the static references are in place before initGame runs.
            createCanvas();
            initGame();
            canvas.repaint();
        }

    }

    /**
     * Runs onDestroy, drops the canvas and tells the platform the midlet is gone. An exception
     * from any step is swallowed and skips the steps after it.
     */
    public void destroyApp(boolean unconditional) {
        try {
            onDestroy();
            releaseCanvas();
            notifyDestroyed();
        } catch (Exception e) {
        }

    }

    /**
     * The paused guard makes repeated pauses call onPause only once until startApp clears the
     * flag. Exceptions from onPause are swallowed.
     */
    public void pauseApp() {
        try {
            if(this.paused) {
                return;
            }

            this.paused = true;

            try {
                onPause();
                return;
            } catch (Exception e) {
                return;
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Wires the new canvas both ways (canvas.game points back here) and into the static fields
     * that Panel and ScreenBase use, then makes it the current Displayable.
     */
    private void createCanvas() {
        this.canvas = new Navigator();
        Panel.screen = this.canvas;
        this.canvas.game = this;
        Display.getDisplay(this).setCurrent(this.canvas);
        ScreenBase.midlet = this;
        ScreenBase.canvas = this.canvas;
    }

    private void releaseCanvas() {
        this.canvas = null;
    }

    public final void exitApp() {
        destroyApp(true);
    }

    /**
     * Returns null rather than an unopened file when open fails, so callers must check the result.
     */
    public static ResourceFile openResource(String name, boolean preload) {
        ResourceFile file = new ResourceFile(name);
        if(!file.open(preload)) {
            file = null;
        }

        return file;
    }

    /**
     * Needs both the stream readerId and the image imageId from the file. If either is missing the
     * result is null and no font is built.
     */
    public final GlyphFont createFont(ResourceFile file, int readerId, int imageId) {
        GlyphFont font = null;
        ResourceReader reader = file.openStream(readerId);
        Image image = file.loadImageById(imageId);
        if(reader != null && image != null) {
            font = new GlyphFont(this.canvas, reader, image);
        }

        return font;
    }

    public abstract boolean initGame();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void openMainMenu(int menu);

    public abstract void toggleSound();

    /**
     * Linear congruential step. The int product wraps on overflow, and bits 16 to 30 are taken,
     * giving 0 to 32767 before the modulo. Example: from seed 0 the first seed is 2531011, 2531011
     * >> 16 is 38, and with bound 10 the result is 8. A bound of 0 throws ArithmeticException.
     */
    public final int nextRandom(int bound) {
        this.randomSeed = this.randomSeed * 214013 + 2531011;
        return (this.randomSeed >> 16 & 32767) % bound;
    }

    // copies a new palette into the PNG data after its PLTE tag and fixes the chunk CRC
    public static Image buildPatchedImage(byte[] data, byte[] palette, int length) {
        // The byte array is changed in place. With a null palette the data is decoded unchanged,
        // and with null data the result is null.
        Image image = null;
        if(palette != null && data != null) {
            // At most length bytes are copied, and never more than the palette holds.
            if(length > palette.length) {
                length = palette.length;
            }

            byte first = 0;
            byte second = 0;
            byte third = 0;
            short position = 0;
            boolean searching = true;
            // Slides a four-byte window (oldest, first, second, third) along the data. When it
            // reads the PLTE tag, position points at the final 'E'. The room check comes before
            // each read, so a missing tag or too little space for the palette returns null.
            while(searching) {
                if(position + 1 + length >= data.length) {
                    return null;
                }

                byte oldest = first;
                first = second;
                second = third;
                third = data[position];
                if(oldest == 'P' && first == 'L' && second == 'T' && third == 'E') {
                    searching = false;
                    continue;
                }

                ++position;
            }

            // First byte after the tag, which is the start of the chunk's colour data.
            short paletteStart = (short)(position + 1);
            System.arraycopy(palette, 0, data, paletteStart, length);
            // The CRC covers the four tag bytes plus 48 data bytes, so it is correct only for a
            // PLTE chunk of exactly 48 bytes, that is 16 RGB entries.
            byte[] chunk = new byte[52];
            System.arraycopy(data, paletteStart - 4, chunk, 0, 52);
            int crc = crc32(chunk);
            // Stores the CRC big-endian in the four bytes after the 48 data bytes, where the
            // chunk's CRC field sits.
            data[paletteStart + 48] = (byte)(crc >> 24 & 255);
            data[paletteStart + 48 + 1] = (byte)(crc >> 16 & 255);
            data[paletteStart + 48 + 2] = (byte)(crc >> 8 & 255);
            data[paletteStart + 48 + 3] = (byte)(crc & 255);
        }

        if(data != null) {
            try {
                // A decoding failure is swallowed and leaves image null.
                image = ImageUtil.createFromBytes(data, 0, data.length);
            } catch (Exception e) {
            }
        }

        return image;
    }

    /**
     * Each entry is its index run through eight right shifts, xoring the constant whenever the bit
     * shifted out is 1. This is the reflected form that crc32 indexes by low byte.
     */
    private static void buildCrcTable() {
        for(int index = 0; index < 256; ++index) {
            int value = index;

            for(int bit = 0; bit < 8; ++bit) {
                if((value & 1) == 1) {
                    value = value >>> 1 ^ -306674912;
                } else {
                    value >>>= 1;
                }
            }

            crcTable[index] = value;
        }

    }

    /**
     * Starts from all ones, folds in one byte at a time through the table and inverts at the end.
     * The & 255 masks the sign extension of negative bytes.
     */
    private static int crc32(byte[] bytes) {
        int crc = -1;

        for(int index = 0; index < bytes.length; ++index) {
            crc = crcTable[(crc ^ bytes[index]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }

    /**
     * Splits each packed colour into channels by setting it on the Graphics and reading the red,
     * green and blue components back. Slots 0 to 2 hold start, 3 to 5 middle and 6 to 8 end. The
     * image is then filled with one-pixel lines, interpolating each channel linearly.
     */
    public static Image createGradientImage(int imageWidth, int imageHeight, int startColor, int middleColor, int endColor, boolean horizontal, boolean threeColors) {
        Image image;
        Graphics graphics = ImageUtil.getGraphics(image = ImageUtil.createBlank(imageWidth, imageHeight));
        int[] components = new int[9];
        graphics.setColor(startColor);
        components[0] = graphics.getRedComponent();
        components[1] = graphics.getGreenComponent();
        components[2] = graphics.getBlueComponent();
        graphics.setColor(middleColor);
        components[3] = graphics.getRedComponent();
        components[4] = graphics.getGreenComponent();
        components[5] = graphics.getBlueComponent();
        if(threeColors) {
            graphics.setColor(endColor);
            components[6] = graphics.getRedComponent();
            components[7] = graphics.getGreenComponent();
            components[8] = graphics.getBlueComponent();
        }

        int height = ImageUtil.getCachedHeight(image);
        int width = ImageUtil.getCachedWidth(image);
        // In three-colour mode the first half runs from start to middle and the rest from middle
        // to end, each scaled by half the size. The second loop runs size - size/2 steps, so with
        // width 5 it takes steps 0 to 2 and the last step, 2*diff/2, lands exactly on the end
        // colour.
        if(threeColors) {
            if(horizontal) {
                for(int step = 0; step < width / 2; ++step) {
                    graphics.setColor(step * (components[3] - components[0]) / (width / 2) + components[0], step * (components[4] - components[1]) / (width / 2) + components[1], step * (components[5] - components[2]) / (width / 2) + components[2]);
                    graphics.drawLine(step, 0, step, height);
                }

                for(int step = 0; step < width - width / 2; ++step) {
                    graphics.setColor(step * (components[6] - components[3]) / (width / 2) + components[3], step * (components[7] - components[4]) / (width / 2) + components[4], step * (components[8] - components[5]) / (width / 2) + components[5]);
                    graphics.drawLine(step + width / 2, 0, step + width / 2, height);
                }
            } else {
                for(int step = 0; step < height / 2; ++step) {
                    graphics.setColor(step * (components[3] - components[0]) / (height / 2) + components[0], step * (components[4] - components[1]) / (height / 2) + components[1], step * (components[5] - components[2]) / (height / 2) + components[2]);
                    graphics.drawLine(0, step, width, step);
                }

                for(int step = 0; step < height - height / 2; ++step) {
                    graphics.setColor(step * (components[6] - components[3]) / (height / 2) + components[3], step * (components[7] - components[4]) / (height / 2) + components[4], step * (components[8] - components[5]) / (height / 2) + components[5]);
                    graphics.drawLine(0, step + height / 2, width, step + height / 2);
                }
            }
        } else if(horizontal) {
            // Two-colour mode interpolates from start to middle only, and endColor is ignored.
            // Example: width 100, red 0 to 200, column 50 gets 50*200/100 = 100. The last column
            // is one step short of the middle colour.
            for(int step = 0; step < width; ++step) {
                graphics.setColor(step * (components[3] - components[0]) / width + components[0], step * (components[4] - components[1]) / width + components[1], step * (components[5] - components[2]) / width + components[2]);
                graphics.drawLine(step, 0, step, height);
            }
        } else {
            for(int step = 0; step < height; ++step) {
                graphics.setColor(step * (components[3] - components[0]) / height + components[0], step * (components[4] - components[1]) / height + components[1], step * (components[5] - components[2]) / height + components[2]);
                graphics.drawLine(0, step, width, step);
            }
        }

        return image;
    }
}
