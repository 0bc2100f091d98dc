/*
 * Loads image bytes in the background for a static image or a two-frame animated image, reading
 * from a bundled resource, a record store or over HTTP, and keeps HTTP results in a persistent
 * cache. A caller builds an instance, calls request(), then polls isLoaded() or isFailed().
 * request() puts the instance on the shared pendingLoads queue and starts an ImageLoaderThread if
 * none is running; that thread calls loadImageData(). For each URL, loadImageData() tries
 * loadFromCache() before loadFromUrl() and saves fresh HTTP data with saveToCache(). The cache is
 * an index record "AIRS9067" plus one record per slot, and every cache method locks cacheIndex and
 * calls loadCacheIndex() first, so the index is read from storage only once.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AsyncImage {
	/**
	 * Set once loadCacheIndex() has tried to read the stored index, whether or not it succeeded;
	 * later calls then reuse the in-memory table.
	 */
	private static boolean	cacheLoaded	= false;
	/**
	 * Each value is a String[3]; the date is System.currentTimeMillis() written as decimal text
	 * and is checked against a two-week limit when the index is loaded.
	 */
	private static final Hashtable	cacheIndex	= new Hashtable();		// maps url to { slot, date, version }

	/**
	 * The loader thread holds this lock for its whole run, so a second loader started after
	 * loaderThread was cleared waits until the first one has finished.
	 */
	static final Object	loaderLock	= new Object();
	/**
	 * Also the lock for request(), cancel() and enqueue(). The loader only peeks at the head, so
	 * an image stays queued while it is being loaded.
	 */
	static final Vector	pendingLoads	= new Vector();					// element: AsyncImage
	/**
	 * The running loader, or null. enqueue() starts a new loader when this is null, and the loader
	 * clears it when it finds the queue empty.
	 */
	static ImageLoaderThread loaderThread	= null;

	String		url			= null;

	private String	alternateUrl	= null;

	private int			width			= 0;
	private int			height			= 0;
	private String		version			= null;
	private boolean		animated		= false;

	// static
	private GameImage2	imageData	= null;

	// animated
	private byte[][]	frames		= null;

	/**
	 * Counts failed HTTP loads. The first failure raises it from 0 to 1 and re-queues the image;
	 * the next failure marks it failed.
	 */
	int			retryCount		= 0;
	/**
	 * Makes repeated request() calls queue the image only once, until cancel() clears it.
	 */
	private boolean		requested	= false;

	/**
	 * Set by the loader when it gives up on this image; request() clears it again.
	 */
	boolean failed = false;

	// =================================================================================

	private AsyncImage()
	{
	}

	/**
	 * Static image. width and height stand in as the size until imageData is decoded; a null or
	 * empty URL throws.
	 */
	public AsyncImage(String url, int width, int height, String version)
	{
		super();
		if (url == null || url.length() == 0) throw new IllegalArgumentException("null url");

		this.url = url;
		this.width = width;
		this.height = height;
		this.version = version;
		this.animated = false;
	}

	/**
	 * Animated image. Both URLs are required, and they load into frames[0] and frames[1] in that
	 * order.
	 */
	public AsyncImage(String url, String alternateUrl, int width, int height, String version)
	{
		super();
		if (url == null || url.length() == 0 || alternateUrl == null
				|| alternateUrl.length() == 0) { throw new IllegalArgumentException("null url");
		}

		this.url = url;
		this.alternateUrl = alternateUrl;
		this.width = width;
		this.height = height;
		this.version = version;
		this.animated = true;
	}

	// =================================================================================

	public void request()
	{
		synchronized (pendingLoads) {
			if (!requested) {

				failed = false;

				// An image that already holds data is marked as requested without being queued.
				if (!isLoaded() && url != null && url.length() > 0) enqueue(this);

				requested = true;
			}
		}
	}

	public void cancel()
	{
		synchronized (pendingLoads) {
			if (url != null && url.length() > 0) {
				// Drops the queue entry and any loaded data, so a later request() loads the image
				// again.
				pendingLoads.removeElement(this);
				imageData = null;
				frames = null;
			}

			requested = false;
		}
	}

	public boolean isAnimated()
	{
		return animated;
	}

	public GameImage2 getImageData()
	{
		return imageData;
	}

	/**
	 * A static image reports its decoded size once loaded; before that, and always for animated
	 * images, the constructor values are used.
	 */
	public int getWidth()
	{
		return !isAnimated() && imageData != null ? imageData.getWidth() : width;
	}

	public int getHeight()
	{
		return !isAnimated() && imageData != null ? imageData.getHeight() : height;
	}

	public boolean isLoaded()
	{
		return (isAnimated() && frames != null) || (!isAnimated() && imageData != null);
	}

	public boolean isFailed()
	{
		return failed;
	}

	// =================================================================================

	public static final void removeFromCache(String url)
	{
		// A null or empty URL does nothing.
		synchronized (AsyncImage.cacheIndex) {
			if (url != null && url.length() > 0) {
				loadCacheIndex();

				String[] indexRec = (String[]) cacheIndex.get(url);
				String slotName = indexRec != null ? indexRec[0] : null;
				// Deletes the slot record, then removes the entry and rewrites the index record. A
				// URL that is not in the index changes nothing.
				if (slotName != null) {
					Utils.deleteRecordStore("AIRS9067" + slotName);
					cacheIndex.remove(url);
					saveCacheIndex();
				}
			}
		}
	}

	public static final void deleteAllCache()
	{
		if (GameConfig.debugMode) Utils.logMessage("AsyncImage.deleteAllCache()", false);
		synchronized (AsyncImage.cacheIndex) {
			loadCacheIndex();

			Enumeration keys = cacheIndex.keys();
			while (keys.hasMoreElements()) {
				// Each slot is deleted separately, so one failed deletion does not stop the rest.
				try {
					String url = (String) keys.nextElement();
					String[] indexRec = (String[]) cacheIndex.get(url);
					String slotName = indexRec[0];
					Utils.deleteRecordStore("AIRS9067" + slotName);
				} catch (Exception e) {
					if (GameConfig.debugMode) Utils.logMessage(
							"AsynchImage.deleteAllCache error:" + e, true);
				}
			}

			// Leaves an index record holding a count of 0.
			cacheIndex.clear();
			saveCacheIndex();
		}
	}

	// =================================================================================

	public void writeTo(GameDataOutput dout) throws IOException
	{
		// Writes only the descriptor, never the image data. readFrom() reads the same fields in
		// the same order.
		dout.writeBoolean(animated);
		dout.writeString(url);
		dout.writeString(alternateUrl);
		dout.writeInt(width);
		dout.writeInt(height);
		dout.writeString(version);
	}

	public void readFrom(GameDataInput din) throws IOException
	{
		animated = din.readBoolean();
		url = din.readString();
		alternateUrl = din.readString();
		width = din.readInt();
		height = din.readInt();
		version = din.readString();
	}

	public static final AsyncImage read(GameDataInput din) throws IOException
	{
		// Restores an unloaded descriptor through the private constructor; request() must be
		// called to load it.
		AsyncImage result = new AsyncImage();
		result.readFrom(din);
		return result;
	}

	// =================================================================================

	final boolean loadImageData()
	{
		try {
			// One byte array per URL: two for an animated image (url, then alternateUrl), one for
			// a static image.
			byte[][] data = new byte[isAnimated() ? 2 : 1][];

			String[] urls = null;
			if (isAnimated()) {
				urls = new String[2];
				urls[0] = url;
				urls[1] = alternateUrl;
			} else {
				urls = new String[1];
				urls[0] = url;
			}

			for (int i = 0; i < data.length; i++) {
				// Cache first. On a miss or empty data, the source is read, and only HTTP results
				// that have a version are stored, since the cache lookup needs a version.
				data[i] = loadFromCache(urls[i], version);
				if (data[i] == null || data[i].length == 0) {
					data[i] = loadFromUrl(urls[i]);
					if (data[i] != null && data[i].length > 0 && version != null) {
						if (getSourceType(urls[i]) == 2) // http
						{
							saveToCache(urls[i], version, data[i]);
						}
					}
				}

				// A URL with no data fails the whole load, leaving frames and imageData unchanged.
				if (data[i] == null || data[i].length == 0) { return false; }
			}

			// Animated images keep the raw bytes of each frame; a static image is decoded at once
			// into a GameImage2.
			if (isAnimated()) {
				frames = data;
			} else {
				imageData = GameImage2.createImage(data[0], 0, data[0].length);
			}

			return true;
		} catch (Exception e) {
			if (GameConfig.debugMode) Utils.logMessage(
					"AsynchImage.loadImageData()" + e, true);
		}
		return false;
	}

	// =================================================================================

	private static final byte[] loadFromUrl(String url)
	{
		// Returns null on any error; the stream is closed in every case.
		byte[] data = null;

		GameDataInput stream = null;
		try {
			if (GameConfig.debugMode) Utils.logMessage("   AsynchImage load from URL: " + url, false);

			switch (getSourceType(url)) {
			case 0: // res://
				stream = new GameDataInput(AppCtrl.openResource(url
						.substring("res://".length())));
				data = stream.readAll();
				break;

			case 1: // rms://
				stream = Utils.openResourceStream(url.substring("rms://".length()));
				data = stream.readAll();
				break;

			case 2: // http
				data = Utils.sendHttpRequest(url, "GET", null);
				break;
			}
		} catch (Exception e) {
			if (GameConfig.debugMode) Utils.logDebugObject("   AsyncImage.loadFromURL error!", true, e);
		} finally {
			Utils.closeResource(stream);
		}

		if (GameConfig.debugMode) Utils.logMessage("   AsyncImage.loadFromURL result: " + data, false);

		return data;
	}

	private static final byte[] loadFromCache(String url, String version)
	{
		byte[] data = null;

		synchronized (AsyncImage.cacheIndex) {
			// Without a version, nothing is read from the cache.
			if (url != null && url.length() != 0 && version != null) {
				if (GameConfig.debugMode) Utils.logMessage("   AsynchImage load from cache ...", false);

				loadCacheIndex();

				GameDataInput din = null;
				try {
					String[] indexRec = (String[]) AsyncImage.cacheIndex.get(url);
					if (indexRec == null || indexRec[0] == null) { return null; }

					// An entry saved under another version, for example "2" when "3" is asked for,
					// is deleted and treated as a miss.
					if (!version.equals(indexRec[2])) {
						removeFromCache(url);
						return null;
					}

					din = Utils.openResourceStream("AIRS9067" + indexRec[0]);

					// A slot record holds an int length followed by that many bytes, as
					// saveToCache() writes them.
					int length = din.readInt();
					data = new byte[length];
					din.readFully(data);
				} catch (Exception e) {
					if (GameConfig.debugMode) Utils.logDebugObject(
							"AsynchImage.loadFromCache error (" + url + ")", true, e);
					data = null;
				} finally {
					Utils.closeResource(din);
				}
			}
		}

		return data;
	}

	private static final void saveToCache(String url, String version, byte[] data)
	{
		if (url == null || version == null || data == null) return;

		synchronized (AsyncImage.cacheIndex) {
			if (GameConfig.debugMode) Utils.logMessage("   AsynchImage saveImageToCache() " + url, false);

			loadCacheIndex();

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GameDataOutput dout = new GameDataOutput(bos);
				dout.writeInt(data.length);
				dout.write(data);

				// The slot is chosen before the record is written. The entry's time is the save
				// time, which the two-week expiry later checks.
				String freeSlot = findFreeSlot();
				if (GameConfig.debugMode) Utils.logMessage("AsynchImage.saveImageToCache FreeSlot: " + freeSlot, false);

				Utils.closeResource(dout);
				Utils.saveRecord("AIRS9067" + freeSlot, bos.toByteArray());
				AsyncImage.cacheIndex.put(url, new String[] { freeSlot, System.currentTimeMillis() + "", version });
				saveCacheIndex();
			} catch (Exception e) {
				if (GameConfig.debugMode) Utils.logDebugObject("AsynchImage.saveImageToCache error:", true, e);
			}
		}
	}

	private static final void loadCacheIndex()
	{
		synchronized (AsyncImage.cacheIndex) {
			// Runs only the first time. The index record holds a count, then for each entry the
			// URL and three strings.
			if (!AsyncImage.cacheLoaded) {
				AsyncImage.cacheIndex.clear();

				GameDataInput din = null;
				try {
					din = Utils.openResourceStream("AIRS9067");
					long currentTime = System.currentTimeMillis();
					int indexLength = din.readInt();
					for (int i = 0; i < indexLength; i++) {
						String url = din.readString();
						String[] data = new String[3];
						for (int j = 0; j < data.length; j++)
							data[j] = din.readString();
						long recTime = 0;
						try {
							// A time that cannot be parsed becomes 0, so the entry expires in the
							// check below.
							recTime = Long.parseLong(data[1]);
						} catch (Exception e) {
							recTime = 0;
						}

						// Math.abs treats a save time in the future the same as one in the past;
						// 14 days is 1209600000 ms. Expired entries have their slot record deleted
						// and are left out of the table.
						if (Math.abs(currentTime - recTime) < 14L * 24L * 60L * 60L * 1000L) // 2 weeks
						{
							AsyncImage.cacheIndex.put(url, data);
						} else {
							Utils.deleteRecordStore("AIRS9067" + data[0]);
						}
					}

				} catch (Exception e) {
					// A missing index record leaves the table empty, and cacheLoaded is still set,
					// so the read is not retried.
					if (GameConfig.debugMode) Utils.logMessage(
							"AsynchImage.load - RECORD NOT FOUND!", false);
				} finally {
					Utils.closeResource(din);
				}

				AsyncImage.cacheLoaded = true;
			}
		}
	}

	private static final void saveCacheIndex()
	{
		synchronized (AsyncImage.cacheIndex) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GameDataOutput dout = new GameDataOutput(bos);
				// Uses the layout loadCacheIndex() reads: the count, then the URL and three
				// strings for each entry.
				dout.writeInt(AsyncImage.cacheIndex.size());
				Enumeration e = AsyncImage.cacheIndex.keys();
				while (e.hasMoreElements()) {
					String url = (String) e.nextElement();
					String[] data = (String[]) AsyncImage.cacheIndex.get(url);
					dout.writeString(url);
					for (int j = 0; j < data.length; j++)
						dout.writeString(data[j]);
				}

				Utils.closeResource(dout);
				Utils.saveRecord("AIRS9067", bos.toByteArray());
			} catch (Exception e) {
				if (GameConfig.debugMode) Utils.logDebugObject("AsynchImage.save error:", true, e);
			}
		}
	}

	private static final String findFreeSlot()
	{
		synchronized (AsyncImage.cacheIndex) {
			loadCacheIndex();

			// Returns the lowest slot from 0 to 99 that no entry uses; for example, with slots 0,
			// 1 and 3 taken it returns "2".
			for (int i = 0; i < 100; i++) //stores up to 100 images
			{
				boolean used = false;
				Enumeration e = AsyncImage.cacheIndex.keys();
				while (e.hasMoreElements()) {
					String url = (String) e.nextElement();
					String[] data = (String[]) AsyncImage.cacheIndex.get(url);
					if (("" + i).equals(data[0])) {
						used = true;
						break;
					}
				}

				if (!used) return i + "";
			}

			// With all 100 slots in use, the whole cache is cleared and slot 0 is handed out.
			deleteAllCache();
			return "0";
		}
	}

	// =================================================================================

	static final int getSourceType(String url)
	{
		if (url == null || url.length() == 0)
			return -1;
		else if (url.startsWith("res://"))
			return 0;
		else if (url.startsWith("rms://"))
			return 1;
		else
			return 2; // http is default
	}

	// =================================================================================

	static final void enqueue(AsyncImage image)
	{
		// When re-queuing, the loader adds the image before removing its head entry. removeElement
		// drops the first occurrence, so the new entry at the tail stays.
		synchronized (AsyncImage.pendingLoads) {
			AsyncImage.pendingLoads.addElement(image);
			if (loaderThread == null) {
				loaderThread = new ImageLoaderThread();
				loaderThread.start();
			}
		}
	}

	// =================================================================================

	@Override
	public String toString()
	{
		// Debug builds list every field; other builds use the default Object form.
		if (GameConfig.debugMode)
			return new StringBuffer().append("[AsyncImage: {")
					.append(isAnimated()).append(" | ").append(url).append(" | ").append(width)
					.append(" | ").append(height).append(" | ").append(version).append(" | ")
					.append(imageData).append(" | ").append(frames).append(" | ")
					.append(requested).append("}]").toString();
		else
			return super.toString();
	}
}
