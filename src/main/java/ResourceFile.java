/*
 * Reads one packaged archive in one of two ways. load parses a text resource of length-prefixed
 * strings into cache, patching entry 20 with credits text for languages 1 and 2 and the
 * MIDlet-Version, then encodes each string into the game's byte alphabet. open instead reads an
 * offset table and a data block, either from the jar or from record 1 of a record store. getBytes
 * serves from cache when load has filled it, otherwise from the data block through readResource
 * and a length-prefixed ResourceReader. Images come from numbered PNG resources, optionally
 * recoloured with a palette entry.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceFile {
    private ResourceReader stream;
    private byte[] data;
    private String resourceName;
    /**
     * Number of entries in the offset table; readResource serves only indices below count - 1,
     * since each size is the gap to the next offset.
     */
    public int count;
    private int totalSize;
    /**
     * Absolute entry starts; data holds the archive from offsets[0] to totalSize, so entry i sits
     * at offsets[i] - offsets[0] in data.
     */
    private int[] offsets;
    /**
     * Encoded strings set by load; while this is non-null, getBytes answers from it alone.
     */
    public byte[][] cache;

    public ResourceFile(String resourceName) {
        this.cache = null;
        this.resourceName = resourceName;
    }

    /**
     * open and prepare return at once for this archive name.
     */
    private boolean isGameFile() {
        if (resourceName != null && resourceName.equals("jeopardy_game.rsp")) {
            return true;
        }
        return false;
    }

    /**
     * Each record is a two-byte big-endian length followed by that many bytes, decoded with the
     * platform charset; e.g. bytes 0 and 5 followed by five text bytes yield one string and move
     * offset by 7. Parse errors are swallowed, so the strings gathered so far are kept.
     */
    public final boolean load(GameMidlet midlet) {
        DataInputStream is = null;
        String appVersion = null;
        String version;
        if (((version = midlet.getAppProperty("MIDlet-Version")) != null)) {
            appVersion = version.trim();
        }
        boolean loaded = false;
        try {
            InputStream is2 = this.getClass().getResourceAsStream(resourceName);
            is = new DataInputStream(is2);
            Vector strings = new Vector();
            try {
                // length-prefixed strings, ended by a zero length
                byte[] buffer = new byte[20000];
                int read = 0;
                int n;
                while (read < buffer.length && (n = is2.read(buffer, read, buffer.length - read)) != -1) {
                    read += n;
                }
                int offset = 0;
                int length = 0;
                // Unfilled buffer bytes are zero, so a file shorter than 20000 bytes ends the scan
                // after its last string.
                while ((buffer[offset]) != 0 || (buffer[(offset + 1)]) != 0) {
                    length = (buffer[offset] << 8) + (buffer[(offset + 1)] & 0xFF);
                    String text = new String(buffer, offset + 2, length);
                    offset += length + 2;
                    strings.addElement(text);
                }
            } catch (Exception ignore) {
            }
            is.close();
            is = null;
            byte[][] entries = new byte[strings.size()][];
            for (int i = 0; i < strings.size(); i++) {
                String text = (String) strings.elementAt(i);
                // Entry 20 becomes built-in credits text for language 1 or 2, while other
                // languages keep the archive text, and its first 1.0.2 is replaced by the
                // MIDlet-Version; without that property the entry is left as read.
                if (i == 20 && appVersion != null) {

                    if (JeopardyApplet.language == 1) {
                        text =
                                "JEOPARDY!||v. 1.0.2 ||Copyright (c) 2004 Quizshow Holding Co.|(c) 2004 Example Media Group Ltd.|All Rights Reserved.||JEOPARDY! is a registered trademark of Quizshow Holding Co.||For more great games, visit|www.|publisher.|example||Produced by|Example Publisher|Email: |support@|publisher.example||Developed by Example Studio||Project Management|Jordan Avery||Director of Operations|Sam Porter||Art|Casey Lane||Development|Robin Hale|Sam Porter|Taylor Reed|Jordan Avery||Quality Assurance|Jamie Cole|Drew Ellis||Special Thanks|Pat Quinn|Morgan Fry|Riley Stone|Kim Archer|Blake Harper|Sidney Ward|Toby Grant|Rowan Pike|Elliot Shaw|Jesse Burke";
                    } else if (JeopardyApplet.language == 2) {
                        text =
                                "\u00cbJEOPARDY!||V. 1.0.2 ||Copyright (c) 2004 Quizshow Holding Co.|(c) 2004 Example Media Group Ltd.|Alle Rechte vorbehalten.||JEOPARDY! ist eine eingetragene Marke von Quizshow Holding Co.||Weitere tolle Spiele unter|www.|publisher.|example||Produziert von|Example Publisher|E-Mail: |support@|publisher.example||Entwickelt von Example Studio||Projektmanagement|Jordan Avery||Produktionsleitung|Sam Porter||Art|Casey Lane||Entwicklung|Robin Hale|Sam Porter|Taylor Reed|Jordan Avery||Qualit\u00e4tssicherung|Jamie Cole|Drew Ellis||Besonderer Dank an|Pat Quinn|Morgan Fry|Riley Stone|Kim Archer|Blake Harper|Sidney Ward|Toby Grant|Rowan Pike|Elliot Shaw|Jesse Burke";

                    }
                    int pos;
                    if ((pos = text.indexOf("1.0.2")) != -1) {
                        text =
                                new StringBuffer().append(text.substring(0, pos)).append(appVersion).append(text.substring(pos + 5)).toString();
                    }
                }
                entries[i] = encodeText(text);
            }
            cache = entries;
            loaded = true;
        } catch (Exception ignore) {
            System.out.println(new StringBuffer().append("failed to open ").append(resourceName).toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignore) {
            }
        }
        return loaded;
    }

    /**
     * The output has one byte per char. Backslash, '|' and '~' get -5, -3 and -67; other chars get
     * their index in the alphabet string, and chars not in it get their low eight bits. For
     * example, ' ' becomes 0, '0' becomes 16 and 'A' becomes 33.
     */
    public static final byte[] encodeText(String input) {
        byte[] result = new byte[input.length()];
        String alphabet = new StringBuffer().append(" !\"#$%&'()*+,-./0123456789:;=?@{}ABCDEFGHIJKLMNOPQRSTUVWXYZ`[]\r\n\tabcdefghijklmnopqrstuvwxyz\b<>^_").append(new String(new byte[]{-60, -42, -36, -28, -10, -4, -33})).toString();
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            switch (ch) {
                case '\\':
                    result[i] = -5;
                    break;
                case '|':
                    result[i] = -3;
                    break;
                case '~':
                    result[i] = -67;
                    break;
                default:
                    int pos = alphabet.indexOf(ch);
                    if (pos != -1) {
                        result[i] = (byte) pos;
                    } else {
                        result[i] = (byte) ch;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Reads count and totalSize as 32-bit ints, skips to the offset table at byte totalSize and
     * reads count offsets. It then reopens the source and copies bytes from offsets[0] up to
     * totalSize into data; e.g. totalSize 100 and offsets[0] 20 give an 80-byte data block.
     * useRecordStore takes the bytes from record 1 of a store named after the resource. Any
     * exception returns false.
     */
    public final boolean open(boolean useRecordStore) {
        int remaining;
        if (isGameFile()) {
            return true;
        }
        if (useRecordStore) {
            try {
                System.out.println(new StringBuffer().append("************************ ").append(resourceName).toString());
                RecordStore rs = RecordStore.openRecordStore(resourceName, false);
                System.out.println(new StringBuffer().append("************************after ").append(resourceName).toString());
                byte[] record;
                try {
                    record = rs.getRecord(1);
                } finally {
                    // The store is closed even if getRecord throws.
                    rs.closeRecordStore();
                }
                stream = new ResourceReader(record, true);
                count = stream.readInt32();
                totalSize = stream.readInt32();
                stream.skipBytes(totalSize - 8);
                offsets = new int[count];
                for (int i = 0; i < count; i++) {
                    offsets[i] = stream.readInt32();
                }

                stream.close();
                data = new byte[totalSize - offsets[0]];
                stream = new ResourceReader(record, true);
                stream.skipBytes(offsets[0]);
                stream.readBytes(data, 0, totalSize - offsets[0]);

                stream.close();
                stream = null;

                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                stream = new ResourceReader(resourceName);
                count = stream.readInt32();
                totalSize = stream.readInt32();
                remaining = totalSize - 8;
                // skipBytes may skip fewer bytes than asked, so the shortfall is skipped again.
                long skipped = stream.skipBytes(remaining);
                if (skipped < (long) remaining) {
                    stream.skipBytes(remaining - skipped);
                }
                offsets = new int[count];
                for (int i = 0; i < count; i++) {
                    offsets[i] = stream.readInt32();
                }
                stream.close();
                stream = null;
                data = new byte[totalSize - offsets[0]];
                stream = new ResourceReader(resourceName);
                stream.skipBytes(offsets[0]);
                stream.readBytes(data, 0, totalSize - offsets[0]);
                stream.close();
                stream = null;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    // the art archive stores its entries under shifted ids
    private int remapIndex(int index) {
        // For the art archive, id 24 reads entry 0, ids 26 and 27 read entries 1 and 2, and any
        // other id n reads entry n - 50, so id 60 reads entry 10; other archives use ids as given.
        if (resourceName.equals("jeopardy_art.rsp")) {
            switch (index) {
                case 24:
                    return 0;
                case 26:
                case 27:
                    return index - 25;
                default:
                    return index - 50;
            }
        }
        return index;
    }

    /**
     * The result is sized as the gap to the next offset, so the last entry yields null; a failed
     * copy still returns the allocated array.
     */
    private byte[] readResource(int index) {
        index = remapIndex(index);
        byte[] result = null;
        int totalSize = 0;
        if (index + 1 < count) {
            totalSize = offsets[index + 1] - offsets[index];
            result = new byte[totalSize];
            try {
                System.arraycopy(data, offsets[index] - offsets[0], result, 0, totalSize);
            } catch (Exception e) {
            }
        }
        if (result == null) {
            System.out.println("oh noes, null resource");
        }
        return result;
    }

    /**
     * With a palette index, reads /<index>.png fully and passes it with the palette entry and
     * extraFlags to GameMidlet.buildPatchedImage, returning null if either read fails. Without
     * one, loads the PNG through ImageUtil and retries once after System.gc(); for language 2, id
     * 10 is swapped for /53.png.
     */
    public final Image loadImage(int index, int paletteIndex, int extraFlags) {
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        Image result = null;
        if (paletteIndex >= 0) {
            byte[] palette;
            if ((palette = readResource(paletteIndex)) == null) {
                System.out.println(new StringBuffer().append("ResourcePict has null palette data at resourceIdx [").append(paletteIndex).append("]").toString());
                return null;
            }
            int read;
            try {
                baos = new ByteArrayOutputStream();
                is = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".png").toString());
                byte[] buffer = new byte[2048];
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                is.close();
                result = GameMidlet.buildPatchedImage(baos.toByteArray(), palette, extraFlags);
                baos.close();
                System.gc();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("failed to read ").append(index).append(".png").toString());
                return null;
            }
            return result;
        } else {
            try {
                result = ImageUtil.load(new StringBuffer().append("/").append(index).append(".png").toString());
                if (JeopardyApplet.language == 2 && index == 10) {
                    result = ImageUtil.load("/53.png");
                }
            } catch (Exception e2) {
                try {
                    System.gc();
                    result = ImageUtil.load(new StringBuffer().append("/").append(index).append(".png").toString());
                } catch (Exception e3) {
                    System.out.println(new StringBuffer().append("cannot load /").append(index).append(".png").toString());
                }
            }
        }
        return result;
    }

    public final Image loadImageById(int index) {
        return loadImage(index, -1, 0);
    }

    /**
     * The cache path returns the stored array itself. Otherwise the reader's bigEndian flag is
     * cleared, then the entry is read as a 32-bit length followed by that many bytes; an entry
     * that readResource cannot supply gives null.
     */
    public final byte[] getBytes(int index) {
        if (cache != null) {
            byte[] cached;
            return (cached = cache[index]);
        } else {
            byte[] result = null;
            ResourceReader stream = openStream(index);
            byte[] data = null;
            if (stream != null) {
                stream.bigEndian = false;
                data = new byte[stream.readInt32()];
                stream.readBytes(data, 0, data.length);
                return data;
            }
            return result;
        }
    }

    public final ResourceReader openStream(int index) {
        ResourceReader result = null;
        byte[] resourceData;
        if ((resourceData = readResource(index)) != null) {
            result = new ResourceReader(resourceData, false);
        }
        return result;
    }

    /**
     * Returns with no work for every archive; IntroScreen calls it before loading frames.
     */
    public final void prepare() {
        if (isGameFile()) {
            return;
        }
    }
}
