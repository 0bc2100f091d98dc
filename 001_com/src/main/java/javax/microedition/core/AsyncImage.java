package javax.microedition.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.lcdui.BaseImage;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.ResourceConfig;

public class AsyncImage {
    private static final String RECORDSTORE_NAME = "AIRS9067";
    private static final String ASSET_HEAD = "res://";
    private static final String RECORDSTORE_HEAD = "rms://";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Set after the first index load, whether or not a stored index existed. After that the
     * in-memory table is the only copy consulted, and each change writes it back in full.
     */
    private static boolean cacheLoaded = false;
    // url -> {slot, saved time millis, cache key}
    private static final Hashtable cache = new Hashtable();
    static final Object cacheLock = new Object();
    /**
     * Objects waiting for the loader thread; start, cancel and enqueue all lock on this vector, so
     * queue changes and thread creation cannot interleave.
     */
    static final Vector loadQueue = new Vector();
    /**
     * Created by the first enqueue and then reused; null only until an image has been queued.
     */
    static ImageLoaderThread loaderThread = null;
    String url = null;
    private String secondUrl = null;
    private int width = 0;
    private int height = 0;
    /**
     * When null, loadImageData neither reads from nor writes to the persistent cache.
     */
    private String cacheKey = null;
    private boolean isPair = false;
    private BaseImage image = null;
    /**
     * For a pair, the undecoded bytes of both frames: index 0 from url and index 1 from secondUrl.
     * A single image is decoded into image instead.
     */
    private byte[][] frameData = ((byte[][]) null);
    int pendingCount = 0;
    private boolean started = false;
    boolean failed = false;

    private AsyncImage() {
    }

    /**
     * Width and height are only the reported size until a single image is decoded. A null or empty
     * url is rejected.
     */
    public AsyncImage(String singleUrl, int imageWidth, int imageHeight, String cacheKey2) {
        if (singleUrl == null || singleUrl.length() == 0) {
            throw new IllegalArgumentException("null url");
        }
        this.url = singleUrl;
        this.width = imageWidth;
        this.height = imageHeight;
        this.cacheKey = cacheKey2;
        this.isPair = false;
    }

    /**
     * Pair form: both urls are required, and because the frames stay undecoded, width and height
     * remain the reported size.
     */
    public AsyncImage(String frameOneUrl, String FrameTwoUrl, int imageWidth, int imageHeight, String cacheKey2) {
        if (frameOneUrl == null || frameOneUrl.length() == 0 || FrameTwoUrl == null || FrameTwoUrl.length() == 0) {
            throw new IllegalArgumentException("null url");
        }
        this.url = frameOneUrl;
        this.secondUrl = FrameTwoUrl;
        this.width = imageWidth;
        this.height = imageHeight;
        this.cacheKey = cacheKey2;
        this.isPair = true;
    }

    /**
     * started prevents a second enqueue when start is called twice. An image that is already
     * loaded is not queued but still counts as started, and failed is cleared for a fresh attempt.
     */
    public void start() {
        synchronized (loadQueue) {
            if (!this.started) {
                this.failed = false;
                if (!isReady() && this.url != null && this.url.length() > 0) {
                    enqueue(this);
                }
                this.started = true;
            }
        }
    }

    /**
     * Takes the object off the queue and drops loaded data, so isReady turns false. Resetting
     * started lets a later start queue it again.
     */
    public void cancel() {
        synchronized (loadQueue) {
            if (this.url != null && this.url.length() > 0) {
                loadQueue.removeElement(this);
                this.image = null;
                this.frameData = (byte[][]) null;
            }
            this.started = false;
        }
    }

    public boolean hasSecondUrl() {
        return this.isPair;
    }

    public BaseImage getImage() {
        return this.image;
    }

    public int getWidth() {
        // A single image reports its decoded size once loaded: with 64x64 requested and a 60x40
        // result this returns 60. Pairs and unloaded images return the requested width.
        return (hasSecondUrl() || this.image == null) ? this.width : this.image.getWidth();
    }

    public int getHeight() {
        return (hasSecondUrl() || this.image == null) ? this.height : this.image.getHeight();
    }

    public boolean isReady() {
        // Readiness depends on the form: a pair needs frameData, a single image needs a decoded
        // image.
        return (hasSecondUrl() && this.frameData != null) || (!hasSecondUrl() && this.image != null);
    }

    public boolean hasFailed() {
        return this.failed;
    }

    /**
     * No-op for an unknown url. Otherwise the slot's record store is deleted, and the index is
     * rewritten without the entry.
     */
    public static final void removeFromCache(String url2) {
        synchronized (cache) {
            if (url2 != null && url2.length() > 0) {
                loadCacheIndex();
                String[] props = (String[]) (String[]) cache.get(url2);
                if (!(props == null || props[0] == null)) {
                    String rsRecID = RECORDSTORE_NAME + props[0];
                    AppUtils.deleteStore(rsRecID);
                    cache.remove(url2);
                    saveCacheIndex();
                }
            }
        }
    }

    public static final void deleteAllCache() {
        if (ResourceConfig.debugMode) {
            AppUtils.logMessage("AsyncImage.deleteAllCache()", false);
        }
        synchronized (cache) {
            loadCacheIndex();
            // Failure to delete one slot is logged and skipped, so the loop continues. The index
            // is then cleared and saved as empty.
            Enumeration enumKeys = cache.keys();
            while (enumKeys.hasMoreElements()) {
                try {
                    String key = (String) enumKeys.nextElement();
                    String rsRecID = RECORDSTORE_NAME + ((String[]) (String[]) cache.get(key))[0];
                    AppUtils.deleteStore(rsRecID);
                } catch (Exception e) {
                    if (ResourceConfig.debugMode) {
                        AppUtils.logMessage("AsynchImage.deleteAllCache error:" + e, true);
                    }
                }
            }
            cache.clear();
            saveCacheIndex();
        }
    }

    /**
     * Field order must match readFields exactly. Only the request is saved: loaded data, started
     * and failed are not persisted.
     */
    public void write(GameDataOutput output) throws IOException {
        output.writeBoolean(this.isPair);
        output.writeString(this.url);
        output.writeString(this.secondUrl);
        output.writeInt(this.width);
        output.writeInt(this.height);
        output.writeString(this.cacheKey);
    }

    public void readFields(GameDataInput input) throws IOException {
        this.isPair = input.readBoolean();
        this.url = input.readString();
        this.secondUrl = input.readString();
        this.width = input.readInt();
        this.height = input.readInt();
        this.cacheKey = input.readString();
    }

    /**
     * Uses the private constructor, so the url checks of the public constructors do not run on
     * deserialized data.
     */
    public static final AsyncImage read(GameDataInput input) throws IOException {
        AsyncImage obj = new AsyncImage();
        obj.readFields(input);
        return obj;
    }

    /**
     * Any failure returns false and leaves image and frameData as they were, so isReady stays
     * false.
     */
    final boolean loadImageData() {
        try {
            // One slot per url: two for a pair, one otherwise.
            byte[][] dataBytes = new byte[(hasSecondUrl() ? 2 : 1)][];
            String[] dataUrl = null;
            if (hasSecondUrl()) {
                dataUrl = new String[]{this.url, this.secondUrl};
            } else {
                dataUrl = new String[]{this.url};
            }
            for (int cx = 0; cx < dataBytes.length; cx++) {
                // Cache first. An empty or missing cache result falls back to the source itself.
                dataBytes[cx] = loadFromCache(dataUrl[cx], this.cacheKey);
                if (dataBytes[cx] == null || dataBytes[cx].length == 0) {
                    dataBytes[cx] = loadFromUrl(dataUrl[cx]);
                    // only remote images are cached
                    if (!(dataBytes[cx] == null || dataBytes[cx].length <= 0 || this.cacheKey == null || getUrlType(dataUrl[cx]) != 2)) {
                        saveToCache(dataUrl[cx], this.cacheKey, dataBytes[cx]);
                    }
                }
                // A pair fails as a whole if either frame yields no bytes.
                if (dataBytes[cx] == null || dataBytes[cx].length == 0) {
                    return false;
                }
            }
            if (hasSecondUrl()) {
                this.frameData = dataBytes;
            } else {
                // Only single images are decoded here; a decode exception lands in the catch below
                // and yields false.
                this.image = BaseImage.decode(dataBytes[0], 0, dataBytes[0].length);
            }
            return true;
        } catch (Exception e) {
            if (ResourceConfig.debugMode) {
                AppUtils.logMessage("AsynchImage.loadImageData()" + e, true);
            }
            return false;
        }
    }

    /**
     * Errors of any kind are logged and give null, which loadImageData treats as failure.
     */
    private static final byte[] loadFromUrl(String url2) {
        byte[] result = null;
        if (ResourceConfig.debugMode) {
            AppUtils.logMessage("   AsynchImage load from URL: " + url2, false);
        }
        GameDataInput input = null;
        try {
            switch (getUrlType(url2)) {
                case 0:
                    input = new GameDataInput(AppCtrl.openAsset(url2.substring(ASSET_HEAD.length())));
                    result = input.readAllBytes();
                    break;
                case 1:
                    input = AppUtils.openStoreStream(url2.substring(RECORDSTORE_HEAD.length()));
                    result = input.readAllBytes();
                    break;
                case 2:
                    // Remote urls go out as a plain GET with no body. input stays null on this
                    // path.
                    result = AppUtils.httpRequestSimple(url2, "GET", (byte[]) null);
                    break;
            }
        } catch (Exception e) {
            if (ResourceConfig.debugMode) {
                AppUtils.logDebugObject("   AsyncImage.loadFromURL error!", true, e);
            }
        } finally {
            // Runs on success and on failure, including the remote path where input was never set.
            AppUtils.closeStore(input);
        }
        if (ResourceConfig.debugMode) {
            AppUtils.logMessage("   AsyncImage.loadFromURL result: " + result, false);
        }
        return result;
    }

    /**
     * Returns null for an empty url, a null key, a missing entry, a key mismatch or a read error.
     * loadImageData treats every one of these as a cache miss.
     */
    private static final byte[] loadFromCache(String url2, String key) {
        byte[] data;
        synchronized (cache) {
            if (url2 == null || url2.length() == 0 || key == null) {
                data = null;
            } else {
                if (ResourceConfig.debugMode) {
                    AppUtils.logMessage("   AsynchImage load from cache ...", false);
                }
                loadCacheIndex();
                GameDataInput input = null;
                try {
                    String[] props = (String[]) (String[]) cache.get(url2);
                    if (props == null || props[0] == null) {
                        data = null;
                        AppUtils.closeStore(input);
                    } else if (!key.equals(props[2])) {
                        // cached under another key: drop the stale entry
                        removeFromCache(url2);
                        // The null result makes loadImageData refetch from the source and save
                        // again under the new key.
                        data = null;
                        AppUtils.closeStore(input);
                    } else {
                        input = AppUtils.openStoreStream(RECORDSTORE_NAME + props[0]);
                        // Slot records hold a length int followed by that many bytes, the same
                        // layout saveToCache writes.
                        data = new byte[input.readInt()];
                        input.readFully(data);
                        AppUtils.closeStore(input);
                    }
                } catch (Exception e) {
                    if (ResourceConfig.debugMode) {
                        AppUtils.logDebugObject("AsynchImage.loadFromCache error (" + url2 + ")", true, e);
                    }
                    AppUtils.closeStore(input);
                    data = null;
                } catch (Throwable th) {
                    AppUtils.closeStore(input);
                    // Non-Exception throwables still close the stream before propagating.
                    throw th;
                }
            }
        }
        return data;
    }

    /**
     * A null url, key or data skips saving entirely. Errors are logged and swallowed, so a failed
     * save never fails the load.
     */
    private static final void saveToCache(String url2, String key, byte[] dataArray) {
        if (url2 != null && key != null && dataArray != null) {
            synchronized (cache) {
                if (ResourceConfig.debugMode) {
                    AppUtils.logMessage("   AsynchImage saveImageToCache() " + url2, false);
                }
                loadCacheIndex();
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    GameDataOutput output = new GameDataOutput(baos);
                    output.writeInt(dataArray.length);
                    output.write(dataArray);
                    // The slot is chosen after the index is loaded; when all 100 slots are in use,
                    // findFreeSlot has already emptied the cache.
                    String freeSlot = findFreeSlot();
                    if (ResourceConfig.debugMode) {
                        AppUtils.logMessage("AsynchImage.saveImageToCache FreeSlot: " + freeSlot, false);
                    }
                    AppUtils.closeStore(output);
                    AppUtils.saveStore(RECORDSTORE_NAME + freeSlot, baos.toByteArray());
                    // Stores slot, save time in milliseconds and key, the three strings
                    // loadCacheIndex reads back; any earlier entry for this url is replaced.
                    cache.put(url2, new String[]{freeSlot, "" + System.currentTimeMillis(), key});
                    // The index is rewritten immediately, so the slot record and its index entry
                    // are saved together.
                    saveCacheIndex();
                } catch (Exception e) {
                    if (ResourceConfig.debugMode) {
                        AppUtils.logDebugObject("AsynchImage.saveImageToCache error:", true, e);
                    }
                }
            }
        }
    }

    /**
     * Index layout: an int count, then per entry the url followed by slot, time and key as
     * strings. Expired entries are filtered out, and their slot stores deleted, while loading.
     */
    private static final void loadCacheIndex() {
        synchronized (cache) {
            if (!cacheLoaded) {
                // Starts from an empty table, so the stored index is the only source of entries.
                cache.clear();
                try {
                    GameDataInput input = AppUtils.openStoreStream(RECORDSTORE_NAME);
                    long timeNow = System.currentTimeMillis();
                    int count = input.readInt();
                    for (int i = 0; i < count; i++) {
                        String currentUrl = input.readString();
                        String[] attrs = new String[3];
                        for (int c = 0; c < attrs.length; c++) {
                            attrs[c] = input.readString();
                        }
                        // An unparseable time leaves 0 here, so the entry counts as far past the
                        // cutoff and is dropped.
                        long lastaccess = 0;
                        try {
                            lastaccess = Long.parseLong(attrs[1]);
                        } catch (Exception e) {
                        }
                        // entries older than 14 days are dropped
                        if (Math.abs(timeNow - lastaccess) < 14 * DAY_MS) {
                            // With DAY_MS = 86,400,000 the cutoff is 1,209,600,000 ms. Math.abs
                            // also drops entries stamped more than 14 days in the future.
                            cache.put(currentUrl, attrs);
                        } else {
                            String rsRecID = RECORDSTORE_NAME + attrs[0];
                            AppUtils.deleteStore(rsRecID);
                        }
                    }
                    AppUtils.closeStore(input);
                } catch (Exception e2) {
                    if (ResourceConfig.debugMode) {
                        AppUtils.logMessage("AsynchImage.load - RECORD NOT FOUND!", false);
                    }
                }
                cacheLoaded = true;
            }
        }
    }

    /**
     * Writes the whole table in the layout loadCacheIndex reads. Entry order follows the Hashtable
     * enumeration, which has no fixed order.
     */
    private static final void saveCacheIndex() {
        synchronized (cache) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GameDataOutput output = new GameDataOutput(baos);
                output.writeInt(cache.size());
                Enumeration cacheEnum = cache.keys();
                while (cacheEnum.hasMoreElements()) {
                    String currentUrl = (String) cacheEnum.nextElement();
                    String[] props = (String[]) (String[]) cache.get(currentUrl);
                    output.writeString(currentUrl);
                    for (String writeString : props) {
                        output.writeString(writeString);
                    }
                }
                AppUtils.closeStore(output);
                AppUtils.saveStore(RECORDSTORE_NAME, baos.toByteArray());
            } catch (Exception e) {
                if (ResourceConfig.debugMode) {
                    AppUtils.logDebugObject("AsynchImage.save error:", true, e);
                }
            }
        }
    }

    // Returns the first unused slot of 100; when all are taken the whole cache is cleared
    private static final String findFreeSlot() {
        // Example: with slots "0", "1" and "3" in use, i = 2 matches no entry and "2" is returned.
        // Each candidate rescans every entry.
        String slotStr;
        synchronized (cache) {
            loadCacheIndex();
            for (int i = 0; i < 100; i++) {
                Enumeration enumKeys = cache.keys();
                boolean isTaken = false;
                while (true) {
                    if (enumKeys.hasMoreElements()) {
                        if (("" + i).equals(((String[]) (String[]) cache.get((String) enumKeys.nextElement()))[0])) {
                            isTaken = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!isTaken) {
                    return "" + i;
                }
            }
            // The cache lock is reentrant, so deleteAllCache can run here while this method still
            // holds it.
            deleteAllCache();
            slotStr = "0";
        }
        return slotStr;
    }

    // -1 = empty, 0 = asset, 1 = record store, 2 = remote
    static final int getUrlType(String url2) {
        if (url2 == null || url2.length() == 0) {
            return -1;
        }
        if (url2.startsWith(ASSET_HEAD)) {
            return 0;
        }
        if (url2.startsWith(RECORDSTORE_HEAD)) {
            return 1;
        }
        return 2;
    }

    /**
     * Adds the object to the queue and starts the loader thread on first use only; later calls
     * just append.
     */
    static final void enqueue(AsyncImage worker) {
        synchronized (loadQueue) {
            loadQueue.addElement(worker);
            if (loaderThread == null) {
                loaderThread = new ImageLoaderThread();
                loaderThread.start();
            }
        }
    }

    public String toString() {
        if (ResourceConfig.debugMode) {
            // The detailed form is built only in debug mode; otherwise Object's default toString
            // is used.
            return "[AsyncImage: {" + hasSecondUrl() + " | " + this.url + " | " + this.width + " | " + this.height + " | " + this.cacheKey + " | " + this.image + " | " + this.frameData + " | " + this.started + "}]";
        }
        return super.toString();
    }
}
