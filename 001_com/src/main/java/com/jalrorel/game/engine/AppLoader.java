/*
 * Boots the application on its own thread, then routes canvas calls to a window host. create picks
 * the frame rate, builds the loader and starts the thread. run sets up the window host, fonts,
 * resources, the logo and news windows, the save manager and the news service, and sets isLoaded
 * at the end. Every input, paint and resize method does nothing until isLoaded is true, and
 * setLocale waits for it. log keeps a short message buffer that render draws over the windows when
 * newsEnabled is set.
 */
package com.jalrorel.game.engine;

import com.jalrorel.news.feed.NewsService;
import com.jalrorel.game.engine.storage.SaveManager;
import com.jalrorel.graphics.ResourceLoader;
import com.jalrorel.game.engine.screen.graphics.window.WindowHost;
import com.jalrorel.game.engine.screen.highres.HighResFontPaths;
import com.jalrorel.ui.screen.news.NewsWindow;
import com.jalrorel.ui.page.NewsPage;
import com.jalrorel.game.engine.screen.standard.StandardFontPaths;

import java.util.Vector;

import javax.microedition.connection.c;
import javax.microedition.connection.h;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppLoader extends Thread {
	/**
	 * Set by the constructor. logMemory and SaveManager log through it, so it must exist before
	 * either of them runs.
	 */
	public static AppLoader instance = null;
	public static NewsService newsService = null;
	public static SaveManager saveManager = null;
	public static MIDlet midlet = null;
	public static int fps = 60;
	protected static boolean DEBUG_MEM = false;
	public String[] args;
	public final int IDLE = 0x0;
	public final int ACTIVE = 0x1;
	public final int DONE = 0x2;
	/**
	 * Volatile because run sets it on the loader thread while callers on other threads poll it. It
	 * is set last in run, so wm, the windows and newsService are complete once it reads true.
	 */
	protected volatile boolean isLoaded = false;
	protected boolean VERBOSE = false;
	protected boolean newsEnabled = false;
	protected Vector newsLines = new Vector();
	private String langSwitch = null;
	private WindowHost wm = null;
	protected NewsWindow logoWindow = null;
	protected NewsPage newsWindow = null;
	protected int gameId;
	protected int buildId;
	protected int resourceSet;
	protected int deviceId;
	protected String homeUrl;
	protected String vendor;
	protected String language;
	protected int[] displayBox;
	private int logoX;
	private int logoY;
	private int logoWidth;

	public static AppLoader create(MIDlet midlet, int appId,
			String vendor, int build, String homeUrl, int resourceSet,
			int deviceId, String languageSwitch, String language,
			int[] displayBox, int logoX, int logoY, int logoWidth) {

		// A deviceId of 1000 gives 90 and 1500 gives 110. A deviceId of 800 or less keeps the
		// default of 60.
		if (deviceId > 800) {
			if (deviceId <= 1200) fps = 90;
			else fps = 110;
		}
		AppLoader loader = new AppLoader(midlet, appId, vendor, build, homeUrl,
				resourceSet, deviceId, languageSwitch, language, displayBox,
				logoX, logoY, logoWidth);
		// Runs after the constructor, so instance is already set if DEBUG_MEM makes logMemory log.
		AppLoader.logMemory();

		// Opens a connection to the portal and closes it again right away.
		h connection = null;
		try {
			try {
				connection = (h) c.a("http://portal.example", 1);
			} catch (Exception e) {
			}
		} finally {
			try {
				connection.a();
			} catch (Exception ex) {
			}
		}

		loader.start();
		return loader;
	}

	protected AppLoader(MIDlet midlet, int appId, String vendor, int build,
			String homeUrl, int resourceSet, int deviceId, String languageSwitch,
			String language, int[] displayBox, int logoX, int logoY,
			int logoWidth) {
		instance = this;
		AppLoader.midlet = midlet;
		this.gameId = appId;
		this.buildId = build;
		this.resourceSet = resourceSet;
		this.deviceId = deviceId;
		this.homeUrl = homeUrl;
		this.vendor = vendor;
		this.langSwitch = languageSwitch;
		this.language = language;
		this.displayBox = displayBox;
		this.logoX = logoX;
		this.logoY = logoY;
		this.logoWidth = logoWidth;
	}

	public void setArgs(String[] a) {
		// Keeps only the first two entries, so a must have at least two.
		args = new String[] { a[0], a[1] };
	}

	public String getLocale() {
		return language;
	}

	@Override
	public void run() {
		wm = new WindowHost();
		wm.onVisibilityChanged(true);

		// The shorter side is taken as hRes and the longer as vRes, so orientation doesn't matter.
		// Both 480x800 and 800x480 give hRes 480 and vRes 800 and pick the high-res set, while
		// 360x640 falls to the standard one.
		int hRes = Math.min(wm.getWidth(), wm.getHeight());
		int vRes = Math.max(wm.getWidth(), wm.getHeight());
		if (vRes >= 640 && hRes >= 480) {
			HighResFontPaths.install();
			ResourceLoader.load("/yourcraft/480/anims", 0);
		} else {
			StandardFontPaths.install();
			ResourceLoader.load("/yourcraft/anims", 0);
		}

		logoWindow = new NewsWindow("ID_WINDOW_LOGO", wm);
		logoWindow.setPosition(logoX, logoY, logoWidth);
		logoWindow.show(false);

		newsWindow = new NewsPage("ID_WINDOW_NEWS", wm);
		newsWindow.hide();

		wm.pushWindow(logoWindow);
		wm.pushWindow(newsWindow);
		saveManager = new SaveManager();
		saveManager.close();

		newsService = new NewsService(gameId, vendor, buildId,
				homeUrl, resourceSet, deviceId, langSwitch, 3, language, displayBox);
		newsService.start();

		logMemory();
		isLoaded = true;
	}

	public void onResize(int w, int h) {
		if (isLoaded && wm != null) {
			wm.layoutWindows(w, h);
		}
	}

	public void setLocale(String l, String[] a) {
		// Polls every 50 ms until run finishes, because newsService and wm are null before that.
		while (!isLoaded) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
		// A call with the current language does nothing. Otherwise the news service, args and
		// window layout are all refreshed.
		if (!language.equals(l)) {
			language = l;
			newsService.setLanguage(l);
			setArgs(a);
			onResize(wm.getWidth(), wm.getHeight());
		}
	}

	public void render(Graphics g, int frameCount) {
		int y = 0;
		if (isLoaded) {
			FrameClock.updateTimestamp();
			wm.paintWindows(g, frameCount);

			// Draws the log buffer over the windows, in a colour derived from the current one.
			if (newsEnabled) {
				synchronized (newsLines) {
					Font f = Font.getFont(32, 1, 0);
					int clr = g.e();
					// Each 8-bit channel becomes 255 minus itself. For clr 0x102030 the colour set
					// is (239, 223, 207).
					int r = 255 - (clr >> 16 & 0xFF);
					int gg = 255 - (clr >> 8 & 0xFF);
					int b = 255 - (clr & 0xFF);
					g.setColor(r, gg, b);
					g.setFont(f);
					// Stops once y reaches the window height, so rows below the screen are not
					// drawn.
					for (int idx = 0; idx < newsLines.size()
							&& y < wm.getHeight(); idx++) {
						String line = (String) newsLines.elementAt(idx);
						// A line wider than the window is cut at half its character count and
						// drawn as two rows, with the second row indented 24 pixels. Each row
						// moves y down by f.c() plus 4.
						if (f.stringWidth(line) > wm.getWidth()) {
							String tmp = line.substring(0,
									line.length() / 2);
							g.drawString(tmp, 0, y, 0);
							y = y + f.c() + 4;

							tmp = line.substring(line.length() / 2);
							g.drawString(tmp, 24, y, 0);
							y = y + f.c() + 4;
						} else {
							g.drawString(line, 0, y, 0);
							y = y + f.c() + 4;
						}
					}
				}
			}
		}
	}

	public void updateInput() {
		if (isLoaded) {
			PointerTracker.updateFrame();
			if (PointerTracker.isDragging() || PointerTracker.hasMomentum()) {
				// During a drag or coast the windows scroll by the pointer movement minus
				// momentum, with the vertical sign flipped. While coasting, curX equals lastX, so
				// the offset is just minus momentumX.
				wm.scrollVertically(
						PointerTracker.curX - PointerTracker.lastX
								- PointerTracker.momentumX,
						-(PointerTracker.curY - PointerTracker.lastY - PointerTracker.momentumY));
			} else if (PointerTracker.isPressed()) {
				wm.onPointerDragged(PointerTracker.curX, PointerTracker.curY);
			} else if (PointerTracker.isReleased()) {
				wm.onPointerReleased(PointerTracker.curX, PointerTracker.curY);
			}
		}
	}

	public void pointerPressed(int x, int y) {
		if (isLoaded) {
			PointerTracker.update(x, y, 1);
		}
	}

	public void pointerReleased(int x, int y) {
		if (isLoaded) {
			PointerTracker.update(x, y, 0);
		}
	}

	public void repaintCanvas() {
		if (isLoaded) {
			wm.refreshRoot();
		}
	}

	public void pointerDragged(int x, int y) {
		if (isLoaded) {
			PointerTracker.update(x, y, 2);
		}
	}

	public boolean isIntroPlaying() {
		return (isLoaded) && (logoWindow != null)
				&& (!logoWindow.isHidden());
	}

	public void log(String msg) {
		if (VERBOSE) {
			System.out.print(msg + "\n");
		}
		if (newsEnabled) {
			synchronized (newsLines) {
				// The newest message goes first, and the buffer is cut back to 20 so the oldest
				// lines drop off the end.
				newsLines.insertElementAt(msg, 0);
				if (newsLines.size() > 20) {
					newsLines.setSize(20);
				}
			}
		}
	}

	public static void logMemory() {
		if (DEBUG_MEM) {
			long cnt = Runtime.getRuntime().freeMemory() / 1024L;
			long total = Runtime.getRuntime().totalMemory() / 1024L;
			// The ratio is free over total, so 512k free of 2048k prints 0.25.
			instance.log("MemSatus: " + (total - cnt) + "k used / " + cnt
					+ "k free" + " (" + (float) cnt / total + ")");
			System.gc();
		}
	}

	public void showNews(int notReadC, Vector news, boolean isWarning) {
		// Both windows are null-checked because they exist only after run has created them.
		if (logoWindow != null) {
			logoWindow.setNewsId(notReadC);
		}
		if (newsWindow != null) {
			newsWindow.setTabs(news, isWarning);
		}
	}
}
