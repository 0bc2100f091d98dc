/*
 * Runs one-time startup on its own thread, then passes the host's paint, update, touch and resize
 * calls to a panel stack holding a logo window and a news screen. create picks a frame rate from
 * the session id, builds the shared instance, briefly opens and closes an HTTP connection, and
 * starts the thread. run loads fonts and animations sized to the screen, builds both panels, opens
 * storage and starts the news service, and only then sets ready. The input and drawing methods
 * that check ready return early until it is set. An optional on-screen log keeps the newest twenty
 * lines.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public class GameThread extends Thread {

	/**
	 * Set by the constructor so static helpers such as printMemoryStatus, and SaveStorage's
	 * logging, can reach the running thread.
	 */
	public static GameThread instance = null;

	public static NewsService network = null;
	public static SaveStorage storage = null;
	public static GameBase app = null;
	
	/**
	 * Stays at 60 unless create raises it from the session id.
	 */
	public static int frameRate = 60;

	public String[] args;

	public final int modeLogo = 0;
	public final int modeNews = 1;
	public final int modeGame = 2;

	/**
	 * Volatile because run sets it on this thread while changeLevel polls it and the input and
	 * paint methods read it from other threads.
	 */
	protected volatile boolean ready = false;
	protected boolean debugPrint = false;
	protected static boolean debugMemory = false;

	protected boolean showLog = false;
	protected Vector logLines = new Vector();

	private String title = null;
	private PanelStack canvas = null;
	
	protected NewsWindow logo = null;
	protected TabbedScreen news = null;

	protected int serverPort;
	protected int serverVersion;
	protected int clientId;
	protected int sessionId;
	protected String serverName;
	protected String serverPath;
	protected String currentLevel;
	protected int options[];
	private int logoOffsetX;
	private int logoOffsetY;
	private int logoFrame;

	public static GameThread create(GameBase app_, int serverPort_, String serverName_, int serverVersion_,
		String serverPath_, int clientId_, int sessionId_, String title_, String defLang_, int[] options_, int logoAnchorX,
		int logoAnchorY, int logoAnchorFrame) {

			// Session ids above 800 raise the rate: 1000 gives 90, 1500 gives 110, and 800 or
			// below keeps 60.
			if (sessionId_ > 800) {
				if(sessionId_ <= 1200)
					frameRate = 90;
				else
					frameRate = 110;
				}
		
		GameThread gs = new GameThread(app_, serverPort_, serverName_, serverVersion_, serverPath_, clientId_, sessionId_, title_, defLang_,
			options_, logoAnchorX, logoAnchorY, logoAnchorFrame);

		printMemoryStatus();

		// wake up network
		HttpConnection conn = null;
		// The connection is opened only to wake the network and is closed at once; any failure is
		// swallowed, including closing a connection that was never opened.
		try {
			conn = (HttpConnection) HttpConnector.open(LocalizedStrings.get("YC_URL"), 1);
		} catch (Exception ie) {
		} finally {
			try {
				conn.close();
			} catch (Exception ce) {
			}
		}

		gs.start();
		return gs;
	}

	protected GameThread(GameBase app_, int serverPort_, String serverName_, int serverVersion_, String serverPath_,
		int clientId_, int sessionId_, String title_, String defLang_, int[] options_, int logoAnchorX, int logoAnchorY, int logoAnchorFrame) {

		instance = this;
		app = app_;

		serverPort = serverPort_;
		serverName = serverName_;
		serverVersion = serverVersion_;
		serverPath = serverPath_;
		clientId = clientId_;
		sessionId = sessionId_;
		title = title_;

		currentLevel = defLang_;
		options = options_;
		
		logoOffsetX = logoAnchorX;
		logoOffsetY = logoAnchorY;
		logoFrame = logoAnchorFrame;
	}

	public void setArgs(String[] args_) {
		// Keeps only the first two entries, so the array passed in needs at least two.
		args = new String[] { args_[0], args_[1] };
	}

	public String getCurrentLevel() {
		return currentLevel;
	}

	public void run() {
		canvas = new PanelStack();

		canvas.onVisibilityChanged(true);

		int w = canvas.getWidth();
		int h = canvas.getHeight();

		// Comparing the short and long sides makes the choice independent of orientation: 800x480
		// gives 480 and 800, which selects high-res assets, while 640x360 falls back to standard
		// ones.
		int wm = Math.min(w, h);
		int hm = Math.max(w, h);

		if (hm < 640 || wm < 480) {
			StandardFonts.init();
			SpriteAnimations.load("/yourcraft/anims", 0);

		} else {

			HighResFonts.init();
			SpriteAnimations.load("/yourcraft/480/anims", 0);
		}

		logo = new NewsWindow("ID_WINDOW_LOGO", canvas);
		logo.setAnchoredPosition(logoOffsetX, logoOffsetY, logoFrame);
		logo.show(false);
		
		news = new TabbedScreen("ID_WINDOW_NEWS", canvas);
		news.hide();
		
		// The logo goes on the stack first, then the hidden news screen above it.
		canvas.pushPanel(logo);
		canvas.pushPanel(news);

		storage = new SaveStorage();
		storage.open();

		network = new NewsService(serverPort, serverName, serverVersion, serverPath, clientId, sessionId, title, 3,
			currentLevel, options);
		network.start();

		printMemoryStatus();
		
		// Set last, once every field the other methods use exists.
		ready = true;
	}

	public void resize(int w, int h) {
		if (ready && canvas != null)
			canvas.scrollBy(w, h);
	}

	public void changeLevel(String newLevel, String args_[]) {
		// Blocks the caller in 50 ms steps until run has finished.
		while (!ready) {
			try {
				sleep(50);
			} catch (Exception e) {
			}
		}

		// The same level does nothing. Otherwise the news service gets the new language, and the
		// canvas is resized to its own size to force a repaint.
		if (!currentLevel.equals(newLevel)) {
			currentLevel = newLevel;

			network.setLanguage(currentLevel);

			setArgs(args_);

			// repaint
			resize(canvas.getWidth(), canvas.getHeight());
		}
	}

	public void paint(AbstractGraphics canvas, int k) {
		if (!ready)
			return;

		GameClock.updateTimestamp();

		this.canvas.paint(canvas, k);
		if (showLog) {
			// logger
			synchronized (logLines) {

				TextFont font = TextFont.getCachedFont(32, 1, 0);
				int color = canvas.getColor();

				// inverted color
				canvas.setColorRGB((255 - ((color >> 16) & 0xFF)), (255 - ((color >> 8) & 0xFF)), (255 - (color & 0xFF)));
				canvas.setFont(font);

				// y advances one line height (ascent plus 4) per entry, and drawing stops when the
				// log runs out or y passes the canvas height.
				for (int i = 0, y = 0; i < logLines.size() && y < this.canvas.getHeight(); y += (4 + font.getAscent())) {
					String t = (String) logLines.elementAt(i++);
					// A line that is too wide is cut at half its character count. The second half
					// goes on the next row, indented 24 pixels, which costs one extra line height.
					if (font.measureWidth(t) > this.canvas.getWidth()) {
						// split line
						canvas.drawString(t.substring(0, t.length() / 2), 0, y, 0);
						canvas.drawString(t.substring(t.length() / 2), 24, y += (4 + font.getAscent()), 0);
					} else
						canvas.drawString(t, 0, y, 0);
				}
			}
		}
	}

	public void update() {
		if (!ready)
			return;

		TouchInput.update();

		if (TouchInput.isDragged() || TouchInput.isMoving()) {
			// scroll screen
			canvas.scrollContent(TouchInput.lastX - TouchInput.prevX - TouchInput.offsetX, (-(TouchInput.lastY
				- TouchInput.prevY - TouchInput.offsetY)));
		} else {
			if (TouchInput.isPressed())
				canvas.onPointerReleased(TouchInput.lastX, TouchInput.lastY);
			else if (TouchInput.isReleased())
				canvas.onPointerDragged(TouchInput.lastX, TouchInput.lastY);
		}
	}

	public void pressPointer(int x, int y) {
		if (!ready)
			return;

		TouchInput.onTouch(x, y, 1);
	}

	public void movePointer(int x, int y) {
		if (!ready)
			return;

		TouchInput.onTouch(x, y, 0);
	}

	public void repaint() {
		canvas.refresh();
	}

	public void releasePointer(int x, int y) {
		if (!ready)
			return;

		TouchInput.onTouch(x, y, 2);
	}

	public boolean isLoaded() {
		// Loading counts as done once startup is complete and the logo window has been hidden.
		return ready && (logo != null) && !logo.isVisible();
	}

	// log access
	public void log(String l) {
		if (debugPrint)
			System.out.print(l + "\n");

		if (showLog) {
			synchronized (logLines) {
				// The newest line goes to index 0, and the list is cut back to 20 entries.
				logLines.insertElementAt(l, 0);
				if (logLines.size() > 20)
					logLines.setSize(20);
			}
		}
	}

	public static void printMemoryStatus() {
		if (debugMemory) {
			// Values are in kilobytes, and the ratio is free over total, so 256k free of 1024k
			// prints 0.25.
			long free = Runtime.getRuntime().freeMemory() / 1024;
			long total = Runtime.getRuntime().totalMemory() / 1024;
			instance.log("MemSatus: " + (total - free) + "k used" + " / " + free + "k free (" + ((float) free / total) + ")");

			System.gc();
		}
	}

	public void setNews(int totalNew, Vector items, boolean isValid) {
		// Both panels are null until run builds them, so news that arrives earlier is dropped.
		if(logo != null) {
			logo.updateNewsLabel(totalNew);
		}

		if(news != null) {
			news.setTabs(items, isValid);
		}

	}

}
