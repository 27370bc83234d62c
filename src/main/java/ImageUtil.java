/*
 * Keeps a pixel-budgeted cache of PNG resources. load hands out a 1x1 placeholder Image that acts
 * as the key, while the decoded pixels live in cachedImage and may be dropped and decoded again at
 * any time. drawCached and getGraphics look the placeholder up, evict by score until the image
 * fits, and decode it from its path. Width and height come from the PNG header, so layout works
 * before decoding. All state is static and shared, and frameCounter, advanced once per paint, ages
 * the entries that score ranks.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
  /**
   * Budget in pixels, summed as width times height over every decoded entry.
   */
  public static int maxPixels = Integer.MAX_VALUE;

  public static boolean loadingDisabled = false;
  /**
   * When set, each access gets its own frameCounter stamp, so score becomes pure recency.
   */
  public static boolean lruMode = false;
  public static boolean lowMemoryMode = false;
  public static boolean initialized = false;
  public static boolean ready = false;
  /**
   * Zero or less turns the free-heap check in canFit off.
   */
  public static int minFreeMemory = 0;

  private static Hashtable entriesByImage = new Hashtable();
  private static Hashtable entriesByPath = new Hashtable();
  private static Runtime runtime = Runtime.getRuntime();

  public static int frameCounter = 0;
  /**
   * Head of a singly linked list holding only decoded entries, newest decode first.
   */
  private static ImageUtil lruHead = null;
  private static int usedPixels = 0;

  public static Image load(final String path) throws IOException {
    // A second load of the same path returns the same placeholder without reading the resource
    // again.
    ImageUtil entry = (ImageUtil) entriesByPath.get(path);
    if (entry != null) {
      return entry.image;
    }
    entry = new ImageUtil(path);

    // An eager decode is attempted only if it fits without evicting; otherwise decoding waits for
    // the first draw.
    if (loadingDisabled == false) {
      if (canFit(entry)) {
        loadEntry(entry);
      }
    }
    entriesByPath.put(path, entry);
    entriesByImage.put(entry.image, entry);
    return entry.image;
  }

  public static Image createBlank(final int w, final int h) {
    return Image.createImage(w, h);
  }

  public static Image createFromBytes(final byte[] imageData,
      final int imageOffset,
      final int imageLength) {
    return Image.createImage(imageData, imageOffset, imageLength);
  }

  public static void drawCached(final Graphics g, final Image image,
      final int x, final int y, final int anchor) {
    // Decodes on demand; an image not created by load is drawn as given.
    final ImageUtil entry = ensureLoaded(image);
    if (entry == null) {
      g.drawImage(image, x, y, anchor);
      return;
    }
    g.drawImage(entry.cachedImage, x, y, anchor);
  }

  public static int getCachedWidth(final Image image) {
    // Header dimensions let layout size an image that has not been decoded; untracked images
    // report their own size.
    final ImageUtil entry = (ImageUtil) entriesByImage.get(image);
    if (entry == null) {
      return image.getWidth();
    }
    return entry.width;
  }

  public static int getCachedHeight(final Image image) {
    final ImageUtil entry = (ImageUtil) entriesByImage.get(image);
    if (entry == null) {
      return image.getHeight();
    }
    return entry.height;
  }

  public static Graphics getGraphics(final Image image)
      throws IllegalStateException {
    // Returns a Graphics on the decoded copy; MIDP makes images from Image.createImage(String)
    // immutable, so for cached entries this throws IllegalStateException as declared.
    final ImageUtil entry = ensureLoaded(image);
    if (entry == null) {
      return image.getGraphics();
    }
    return entry.cachedImage.getGraphics();
  }

  private static ImageUtil ensureLoaded(final Image imageToLoad) {
    final ImageUtil entry = (ImageUtil) entriesByImage.get(imageToLoad);
    if (entry == null) {
      return null;
    }
    if (entry.cachedImage == null) {
      // Evict the lowest-scoring entries until both the budget and the free-heap check pass, or
      // nothing decoded is left to evict.
      while (!canFit(entry) && lruHead != null) {
        evictLeastUsed();
      }
      // A decode that runs out of memory is retried after freeing more: everything in
      // lowMemoryMode, otherwise one entry, followed by a collection.
      while (!loadEntry(entry)) {
        if (lowMemoryMode) {
          evictAll();
        } else {
        evictLeastUsed();
  }
        System.gc();
      }
    }
    // Stamp read by score; in lruMode each access also advances the counter, so no two accesses
    // share a stamp.
    entry.lastUsedFrame = frameCounter;
    if (lruMode) {
      frameCounter++;
    }
    return entry;
  }

  private static boolean loadEntry(final ImageUtil entryToLoad) {
    if (entryToLoad.cachedImage != null) { return true; }
    try {
      System.out.println("adding to cache: " + entryToLoad.path
          + "("
          + (entryToLoad.width * entryToLoad.height) + ")");
      entryToLoad.cachedImage = Image.createImage(entryToLoad.path);
      // Pixels are counted and the entry linked only after createImage succeeds, so an
      // OutOfMemoryError leaves usedPixels and the list untouched.
      usedPixels += (entryToLoad.width * entryToLoad.height);

      System.out.println("UsedPixels: " + usedPixels + " / "
          + maxPixels);

      entryToLoad.nextEntry = lruHead;
      lruHead = entryToLoad;
    } catch (OutOfMemoryError e) {
      return false;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

  private static void evict(final ImageUtil entry) {
    if (entry.cachedImage != null) {
      if (entry != lruHead) {
        // Walk to the predecessor of entry and bypass it; the head case is handled below.
        for (ImageUtil curEntry = lruHead;
        curEntry.nextEntry != null;
        curEntry = curEntry.nextEntry) {
          if (curEntry.nextEntry == entry) {
            curEntry.nextEntry = entry.nextEntry;
            break;
          }
        }
      } else {
        lruHead = lruHead.nextEntry;
      }
      entry.cachedImage = null;
      usedPixels -= (entry.width * entry.height);

      System.out.println("removed from cache: " + entry.path + "("
          + (entry.width * entry.height) + ")");

      System.out.println("UsedPixels: " + usedPixels + " / "
          + maxPixels);
    }
  }
  private static void evictAll() {
    while (usedPixels > 0) {
      evictLeastUsed();
    }
  }

  private static void evictLeastUsed() {
    ImageUtil toEvict = null;
    int minScore = Integer.MAX_VALUE;
    // Strict less-than keeps the first of equal scores, which is the most recently decoded.
    for (ImageUtil i = lruHead; i != null; i = i.nextEntry) {
      final int score = score(i);
      if (score < minScore) {
        minScore = score;
        toEvict = i;
      }
    }
    if (toEvict != null) {
      evict(toEvict);
    }
  }

  private static boolean canFit(final ImageUtil entryToTest) {
    if (minFreeMemory > 0) {
      if (runtime.freeMemory() < minFreeMemory) {
        System.gc();
        if (runtime.freeMemory() < minFreeMemory) { return false; }
      }
    }
    // Example: with maxPixels 100000 and usedPixels 80000, a 176x144 image adds 25344 for a total
    // of 105344, so it does not fit.
    if (usedPixels + (entryToTest.width * entryToTest.height) <= maxPixels) { return true; }
    return false;
  }

  // Lower scores are evicted first: large, recently used images are kept longest.
  private static int score(final ImageUtil entry) {
    if (lruMode) {
      return entry.lastUsedFrame;
    }
    // The shift binds looser than the multiply, so this is area times 1024 divided by frames since
    // last use plus one. A 100x50 image last used three frames ago scores 5000*1024/4 = 1280000.
    return (entry.width * entry.height << 10) /
        (frameCounter - entry.lastUsedFrame + 1);
  }

  public Image image = null;
  public Image cachedImage = null;
  public String path = null;
  public int width = 0;
  public int height = 0;

  public int lastUsedFrame = 0;
  public ImageUtil nextEntry = null;

  // Reads only the width and height from the PNG header; the image itself is decoded later.
  private ImageUtil(final String imagePath) throws IOException {
    path = imagePath;
    // The 1x1 image serves only as an identity key; drawCached never draws its own pixels.
    image = Image.createImage(1, 1);
    try {
      DataInputStream is =
          new DataInputStream(this.getClass().getResourceAsStream(path));
      // Skips the 8-byte PNG signature and the IHDR chunk's length and type fields, which leaves
      // width and height as big-endian ints for readInt.
      is.skip(16);
      width = is.readInt();
      height = is.readInt();
      is.close();
    } catch (Exception ex) {
      // Any failure, including a missing resource, surfaces as IOException.
      throw new IOException();
    }
  }
}
