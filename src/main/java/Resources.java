/*
 * Loads a game's packed resources in two forms. loadStrings parses a string table of two-byte
 * length-prefixed entries from a bundled stream, converts each string to a one-byte-per-character
 * code with encodeText and keeps the results in entries. loadData reads a blob from either a
 * bundled file or record 1 of a record store. The blob holds a header with an entry count and a
 * table position, the entry data, and then an offset table. readResource, openReader and getBytes
 * slice entries out of that blob, so loadData must succeed first unless entries is already set.
 * loadImage decodes numbered PNG files and can apply a palette entry.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Resources
{
  /**
   * Temporary reader used only inside loadData; it is reset to null once each pass finishes.
   */
  private Frame reader;
  /**
   * Bytes from offsets[0] up to dataSize; entry i starts at offsets[i] - offsets[0] within this
   * array.
   */
  private byte[] data;
  private String fileName;
  /**
   * Number of ints in the offset table; the last one only ends the entry before it, since
   * readResource needs a following offset.
   */
  public int entryCount;
  /**
   * Second header int; the offset table starts at this byte position, which is also where the
   * entry data ends.
   */
  private int dataSize;
  private int[] offsets;
  /**
   * Encoded string table set by loadStrings; while it is non-null, getBytes answers from it and
   * ignores the blob.
   */
  public byte[][] entries = (byte[][])null;
  
  public Resources(String fileName)
  {
    this.fileName = fileName;
  }
  
  /**
   * True only for one fixed file name, for which loadData reports success without reading
   * anything.
   */
  private boolean isSaveFile()
  {
    if ((this.fileName != null) && (this.fileName.equals("jeopardy_game.rsp"))) {
      return true;
    }
    return false;
  }
  
  /**
   * Reads at most 20000 bytes, so data past that point is never parsed; entries is replaced only
   * after every collected string has been encoded.
   */
  public final boolean loadStrings(GameMidlet app)
  {
    DataInputStream stream = null;
    String version = null;
    String property;
    // The version from the application descriptor, trimmed, later replaces the version text in
    // string 20.
    if ((property = app.getAppProperty("MIDlet-Version")) != null) {
      version = property.trim();
    }
    try
    {
      InputStream input = getClass().getResourceAsStream(this.fileName);
      stream = new DataInputStream(input);
      Vector strings = new Vector();
      try
      {
        byte[] buffer = new byte[20000];
        int read = 0;
        int n;
        // A single read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or the stream ends.
        while ((read < buffer.length) && ((n = input.read(buffer, read, buffer.length - read)) != -1))
        {
          read += n;
        }
        int pos = 0;
        // entries are length-prefixed (two bytes) and end with a zero length
        while ((buffer[pos] != 0) || (buffer[(pos + 1)] != 0))
        {
          // Big-endian 16-bit length: bytes 0x01 0x2C give 256 + 44 = 300.
          int length = (buffer[pos] << 8) + (buffer[(pos + 1)] & 0xFF);
          String text = new String(buffer, pos + 2, length);
          
          // Skips the two length bytes plus the text to land on the next prefix.
          pos += length + 2;
          
          strings.addElement(text);
        }
      }
      catch (Exception ignored) {}
      // Also reached when parsing throws; that exception is swallowed, and the strings collected
      // before it are kept.
      stream.close();
      
      stream = null;
      
      byte[][] encoded = new byte[strings.size()][];
      for (int i = 0; i < strings.size(); i++)
      {
        String text = (String)strings.elementAt(i);
        // Only string 20 is patched, and only when the descriptor supplies a version; in language
        // 2 the stored text is first swapped for a fixed one.
        if ((i == 20) && (version != null))
        {
          if (JeopardyApplet.language == 2) {
            text = "\u00cbJEOPARDY!||V. 1.0.2 ||Copyright (c) 2004 Example Rights Holder|(c) 2004 Example Media Group|Alle Rechte vorbehalten.||JEOPARDY! ist eine eingetragene Marke von Example Rights Holder||Weitere tolle Spiele unter|www.|publisher.|example||Produziert von|Example Publisher|E-Mail: |support@|publisher.example||Entwickelt von Example Studio||Projektmanagement|Alex Anders||Produktionsleitung|Ben Berger||Art|Chris Conrad||Entwicklung|Dana Dorn|Ben Berger|Eli Engel|Alex Anders||Qualit\u00e4tssicherung|Fran Fuchs|Gil Graf||Besonderer Dank an|Hal Horn|Ida Imhof|Jan Jung|Kai Koch|Lou Lang|Mia Moser|Ned Noll|Ola Ott|Pat Popp|Quin Rau";
          }
          int index = 0;
          if ((index = text.indexOf("1.0.2")) != -1) {
            // Replaces only the first occurrence, and 5 is the length of the searched text, so
            // with version 1.1.0 the text V. 1.0.2 becomes V. 1.1.0.
            text = text.substring(0, index) + version + text.substring(index + 5);
          }
        }
        encoded[i] = encodeText(text);
      }
      this.entries = encoded;
      
      return true;
    }
    catch (Exception e)
    {
      System.out.println("failed to open " + this.fileName);
      
      return false;
    }
    finally
    {
      try
      {
        if (stream != null) {
          stream.close();
        }
      }
      catch (Exception ignored) {}
    }
  }
  
  /**
   * Maps each character to one byte. Three characters get fixed codes, characters found in the
   * lookup string get their position there, and anything else keeps the low eight bits of its char
   * code. For example, a space gives 0, the digit 0 gives 16 and A gives 33. The output always has
   * the same length as the input.
   */
  public static final byte[] encodeText(String text)
  {
    byte[] encoded = new byte[text.length()];
    String charset = " !\"#$%&'()*+,-./0123456789:;=?@{}ABCDEFGHIJKLMNOPQRSTUVWXYZ`[]\r\n\tabcdefghijklmnopqrstuvwxyz\b<>^_" + new String(new byte[] { -60, -42, -36, -28, -10, -4, -33 });
    for (int i = 0; i < text.length(); i++)
    {
      char ch;
      switch (ch = text.charAt(i))
      {
      case 92: 
        encoded[i] = -5;
        break;
      case 126: 
        encoded[i] = -67;
        break;
      case 124: 
        encoded[i] = -3;
        break;
      default: 
        {
          int index;
          if ((index = charset.indexOf(ch)) != -1) {
            encoded[i] = ((byte)index);
          } else {
            encoded[i] = ((byte)ch);
          }
          break;
        }
      }
    }
    return encoded;
  }
  
  /**
   * Reads the blob in two passes. The first reads the two header ints, skips to position dataSize
   * and reads entryCount offsets. The second reopens from the start, skips to offsets[0] and
   * copies everything up to dataSize into data. For example, entryCount 3, dataSize 108 and
   * offsets 20, 50, 108 give an 88-byte data array holding two readable entries of 30 and 58
   * bytes.
   */
  public final boolean loadData(boolean fromRecordStore)
  {
    if (isSaveFile()) {
      return true;
    }
    if (fromRecordStore) {
      try
      {
        System.out.println("************************ " + this.fileName);
        // With false the store is not created, so a missing store throws and the method returns
        // false.
        RecordStore store = RecordStore.openRecordStore(this.fileName, false);
        System.out.println("************************after " + this.fileName);
        byte[] record;
        try
        {
          record = store.getRecord(1);
        }
        finally
        {
          // Closing in finally keeps the store from staying open when getRecord throws.
          store.closeRecordStore();
        }
        this.reader = new Frame(record, true);
        this.entryCount = this.reader.readInt();
        this.dataSize = this.reader.readInt();
        // Subtracts the 8 header bytes already read, leaving the reader at position dataSize.
        this.reader.skip(this.dataSize - 8);
        this.offsets = new int[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
          this.offsets[i] = this.reader.readInt();
        }
        this.reader.close();
        this.data = new byte[this.dataSize - this.offsets[0]];
        
        this.reader = new Frame(record, true);
        this.reader.skip(this.offsets[0]);
        this.reader.read(this.data, 0, this.dataSize - this.offsets[0]);
        this.reader.close();
        
        this.reader = null;
        
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    }
    try
    {
      this.reader = new Frame(this.fileName);
      this.entryCount = this.reader.readInt();
      this.dataSize = this.reader.readInt();
      int tableOffset = this.dataSize - 8;
      long skipped;
      // skip may move less than asked; one more call covers the remainder, with no further
      // retries.
      if ((skipped = this.reader.skip(tableOffset)) < tableOffset) {
        this.reader.skip(tableOffset - skipped);
      }
      this.offsets = new int[this.entryCount];
      for (int i = 0; i < this.entryCount; i++) {
        this.offsets[i] = this.reader.readInt();
      }
      this.reader.close();
      
      this.reader = null;
      
      this.data = new byte[this.dataSize - this.offsets[0]];
      this.reader = new Frame(this.fileName);
      this.reader.skip(this.offsets[0]);
      this.reader.read(this.data, 0, this.dataSize - this.offsets[0]);
      this.reader.close();
      
      this.reader = null;
      
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  /**
   * For the art file only, caller ids are remapped to entry positions. 24 goes to 0, 26 and 27 go
   * to 1 and 2, and any other id drops by 50, so 53 becomes 3. Other files use the id unchanged.
   */
  private int mapResourceIndex(int index)
  {
    if (this.fileName.equals("jeopardy_art.rsp")) {
      switch (index)
      {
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
   * Slices one entry between consecutive offsets. When mapped + 1 is not below entryCount, for
   * example mapped 4 with entryCount 5, it returns null. A failed copy is swallowed and leaves a
   * zero-filled array of the right length.
   */
  private byte[] readResource(int index)
  {
    int mapped = mapResourceIndex(index);
    byte[] bytes = null;
    if (mapped + 1 < this.entryCount)
    {
      int length;
      bytes = new byte[length = this.offsets[(mapped + 1)] - this.offsets[mapped]];
      try
      {
        System.arraycopy(this.data, this.offsets[mapped] - this.offsets[0], bytes, 0, length);
      }
      catch (Exception ignored) {}
    }
    if (bytes == null) {
      System.out.println("oh noes, null resource");
    }
    return bytes;
  }
  
  /**
   * With a palette index of 0 or more, the palette entry and the raw PNG bytes go to
   * GameMidlet.buildPngImage; otherwise the PNG is decoded directly. Returns null when the palette
   * or the file cannot be read.
   */
  public final Image loadImage(int imageId, int paletteIndex, int paletteMode)
  {
    if (paletteIndex >= 0)
    {
      byte[] palette;
      if ((palette = readResource(paletteIndex)) == null)
      {
        System.out.println("ResourcePict has null palette data at resourceIdx [" + paletteIndex + "]");
        
        return null;
      }
      try
      {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Images are looked up by number at the root, so id 7 reads /7.png; a missing file leaves
        // input null, which ends in the catch below.
        InputStream input = getClass().getResourceAsStream("/" + imageId + ".png");
        
        byte[] chunk = new byte[2048];
        int read;
        while ((read = input.read(chunk)) != -1) {
          buffer.write(chunk, 0, read);
        }
        input.close();
        
        Image image = GameMidlet.buildPngImage(buffer.toByteArray(), palette, paletteMode);
        buffer.close();
        
        System.gc();
        
        return image;
      }
      catch (Exception e)
      {
        System.out.println("failed to read " + imageId + ".png");
        return null;
      }
    }
    Image image = null;
    try
    {
      image = Image.createImage("/" + imageId + ".png");
      // In language 2, image 10 is replaced by image 53, but only after the first load has
      // succeeded.
      if ((JeopardyApplet.language == 2) && (imageId == 10)) {
        image = Image.createImage("/53.png");
      }
    }
    catch (Exception e)
    {
      try
      {
        // A failed decode gets one retry after a garbage collection; the retry uses the requested
        // id and skips the language swap.
        System.gc();
        image = Image.createImage("/" + imageId + ".png");
      }
      catch (Exception retryError)
      {
        System.out.println("cannot load /" + imageId + ".png");
      }
    }
    return image;
  }
  
  public final Image loadImage(int imageId)
  {
    return loadImage(imageId, -1, 0);
  }
  
  /**
   * Uses the string table when loadStrings has filled it. Otherwise the blob entry holds an int
   * length followed by that many bytes, read after the reader's bigEndian flag is cleared. Returns
   * null when the entry is missing.
   */
  public final byte[] getBytes(int index)
  {
    if (this.entries != null) {
      return this.entries[index];
    }
    byte[] bytes = null;
    Frame entryReader;
    if ((entryReader = openReader(index)) != null)
    {
      entryReader.bigEndian = false;
      
      int length;
      bytes = new byte[length = entryReader.readInt()];
      entryReader.read(bytes, 0, length);
    }
    return bytes;
  }
  
  /**
   * Wraps one blob entry in a Frame, or returns null when readResource finds no entry.
   */
  public final Frame openReader(int index)
  {
    Frame entryReader = null;
    byte[] bytes;
    if ((bytes = readResource(index)) != null) {
      entryReader = new Frame(bytes, false);
    }
    return entryReader;
  }
  
  public final void checkSave()
  {
    if (isSaveFile()) {
      return;
    }
  }
}
