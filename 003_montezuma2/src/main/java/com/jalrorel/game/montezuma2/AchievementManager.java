/*
 * Runs a share menu of icon buttons. showShareMenu turns a flag string into button ids and loads
 * their icons, and show lays them out in a centred row or column to suit the screen's orientation,
 * then starts them sliding in from below. Each frame, update takes the queued key and pointer
 * input and advances the slide; when a button fires it opens a share URL, runs the number dialog,
 * or slides the menu out and releases it. All state is static and shared by these calls, so the
 * order matters: configure must enable the menu, setShareParams clears initialized so
 * showShareMenu has to follow it, and show needs the loaded buttons. isActive stays false until
 * show completes with a platform, and buildShareUrl and show supply the URL and text that a firing
 * button reads.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public final class AchievementManager {
	/**
	 * Ids 1 to 5 pick share targets, 0 the number dialog and 255 the close button; 7 is compared
	 * only in handleSelection.
	 */
	private static final int SB_VK = 1;

	private static final int SB_FB = 2;

	private static final int SB_TW = 3;

	private static final int SB_MM = 4;

	private static final int SB_GMPB = 5;

	private static final int SB_ASK = 0;

	private static final int SMS_ANSWER = 7;

	private static final int SMS_CANCEL = 255;

	private static int maxItemWidth = 0;

	private static int offsetX = 0;

	private static int offsetY = 0;

	/**
	 * The gap between buttons is the largest icon size shifted right by this, which is a quarter.
	 */
	private static final int SPACE_BETWEEN_ITEMS_DIV = 2;

	private static final int STEP_DIV = 20;

	private static final int ANIMATE_FLY_IN = 0;

	/**
	 * One row per button, indexed by the X..STEP_Y constants: centre x, top y, id, icon width and
	 * height, and in STEP_Y the y that the slide moves toward.
	 */
	private static int[][] buttons;

	private static final int X = 0;

	private static final int Y = 1;

	private static final int ID = 2;

	private static final int WIDTH = 3;

	private static final int HEIGHT = 4;

	private static final int STEP_X = 5;

	private static final int STEP_Y = 6;

	private static int animType;

	private static boolean expanding;

	private static int animStep;

	private static int animState;

	/**
	 * Index of the last button moved by the slide; animDir is added to it each frame, and the
	 * result is clamped to the button range.
	 */
	private static int animEnd;

	private static int animDir;

	private static int screenWidth;

	private static int screenHeight;

	private static int pointerX;

	private static int pointerY;

	private static final int EVENT_DOWN = 0;

	private static final int EVENT_UP = 1;

	private static final int EVENT_DRAG = 2;

	private static final int EVENT_NONE = -1;

	private static final int EVENT_CONSUMED = -2;

	/**
	 * Pointer event queued by onPointerEvent for the next update: 0, 1 or 2 for the event types,
	 * -1 when nothing is pending, and -2 after a type 1 was consumed, which makes tiny drags be
	 * dropped.
	 */
	private static int pendingEvent;

	/**
	 * Set when a type 0 arrives while a type 1 is still pending, so update replays it on the
	 * following frame instead of losing it.
	 */
	private static boolean pendingDown;

	private static boolean busy;

	private static int lastKeyCode;

	private static boolean upPressed;

	private static boolean downPressed;

	private static boolean firePressed;

	/**
	 * The first half holds each button's normal icon and the second half its highlighted icon,
	 * both in buttonIds order.
	 */
	public static Image[] images;

	/**
	 * Button ids in display order; loadButtons appends the close id 255 at the end.
	 */
	public static int[] buttonIds;

	private static String shareUrl;

	private static String shareText;

	private static String language;

	private static GameCanvasBase canvas;

	public static boolean hasCloseButton;

	private static String appKey;

	private static String baseUrl;

	private static String imageParam;

	private static String descParam;

	private static String titleParam;

	private static String textParam;

	private static String messageParam;

	private static String imageUrlParam;

	private static boolean enabled;

	private static boolean loaded;

	private static boolean initialized;

	private static int selectedIndex;

	private static int pressedIndex;

	public static int[] slotIndices;

	public static int[] firstSize;

	private static ManifestSource platform;

	private static final char[] hexDigits;

	/**
	 * Last event type applied by update, -1 before any.
	 */
	private static int pointerState;

	private static int prevPointerX;

	private static int prevPointerY;

	private static int prevPointerState;

	static {

		final String[] shareUrlPrefixes = {
				"",
				"http://vkontakte.ru/share.php?url=",
				"http://m.facebook.com/sharer.php?u=",
				"https://mobile.twitter.com/home?status=",
				"http://connect.mail.ru/share?url=",
				"http://www.google.com/buzz/post?url="
		};

		final String[] titleParams = {
				"",
				"&title=",
				"&t=",
				"&text=",
				"&title=",
				"&message="
		};

		final String[] imageParams = {
				"",
				"&image=",
				"",
				"",
				"&imageurl=",
				"&imageurl="
		};

		final String[] descParams = {
				"",
				"&description=",
				"",
				"",
				"&description=",
				""
		};

		final String[] imageUrlParams = {
				"",
				"&image=http%3A%2F%2Fwap.studio.example%2Fres%2Fach%2F",
				"",
				"",
				"",
				""
		};

		baseUrl = null;

		shareText = null;

		appKey = null;

		imageParam = null;

		descParam = null;

		titleParam = null;

		textParam = null;

		messageParam = null;

		imageUrlParam = null;

		enabled = false;

		loaded = false;

		initialized = false;

		// -1 in selectedIndex and pressedIndex means no button.
		selectedIndex = -1;

		pressedIndex = -1;

		hasCloseButton = false;

		animState = 0;

		animEnd = -1;

		animDir = 0;

		busy = false;

		slotIndices = new int[] {-1, -1, -1};

		firstSize = new int[] {0, 0};

		hexDigits = new char[] {
				'0', '1', '2', '3',
				'4', '5', '6', '7',
				'8', '9', 'A', 'B',
				'C', 'D', 'E', 'F'
		};

		pendingEvent = -1;

		pointerState = -1;
	}

	/**
	 * Advances one frame: applies the queued pointer event, handles selection by pointer or keys
	 * while idle, then moves the slide. Returns 2 when the menu is inactive, the handleSelection
	 * result when a button fires or a slide-out ends, and -1 otherwise.
	 */
	public static final int update() {
		if (!isActive()) {
			return 2;
		}
		final int currentState = pointerState;
		prevPointerX = pointerX;
		prevPointerY = pointerY;
		if ((pendingEvent == -1) || (pendingEvent == -2)) {
			// With nothing new queued, prevPointerState is pinned to 0 after a type 0, so the
			// firing branch below runs only once per release.
			if (pointerState == 0) {
				prevPointerState = pointerState;
			}
		} else {
			prevPointerState = pointerState;
			switch (pendingEvent) {
				case 0:
					pointerState = EVENT_DOWN;
					break;
				case 1:
					pointerState = EVENT_UP;
					break;
				case 2:
					pointerState = EVENT_DRAG;
					break;
			}
			// A type 0 is used once and the queue emptied; a type 2 stays queued and is applied
			// again each frame until another event replaces it.
			if (pendingEvent == EVENT_DOWN) {
				pendingEvent = EVENT_NONE;
			}
			// A processed type 1 leaves either the deferred type 0 for the next frame or -2, which
			// makes onPointerEvent filter small drags.
			if (pendingEvent == EVENT_UP) {
				pendingEvent = pendingDown ? EVENT_DOWN : EVENT_CONSUMED;
			}
			pendingDown = false;
		}
		// Input is ignored while buttons are sliding.
		if (animState == 0) {
			// Type 1 arms the button under the pointer; a later type 0 over the same button fires
			// it, and a type 2 that leaves it disarms it.
			if (pointerState == EVENT_UP) {
				pressedIndex = findButtonAt(prevPointerX, prevPointerY);
				selectedIndex = pressedIndex;
			} else if (pointerState == EVENT_DRAG) {
				selectedIndex = findButtonAt(prevPointerX, prevPointerY);
				if (selectedIndex != pressedIndex) {
					pressedIndex = -1;
				}
			} else if ((pointerState == EVENT_DOWN) && (prevPointerState != EVENT_DOWN)) {
				// Example: type 1 over button 2, then type 0 still over button 2 fires it; type 0
				// over button 1 or empty space clears both indices.
				if (pressedIndex == -1 || findButtonAt(prevPointerX, prevPointerY) != pressedIndex) {
					selectedIndex = -1;
					pressedIndex = -1;
				} else {
					selectedIndex = -1;
					// The close button slides the menu out instead; handleSelection runs when that
					// slide ends.
					if (buttons[pressedIndex][ID] == SMS_CANCEL) {
						startAnimation(animType, false);
					} else {
						return handleSelection();
					}
				}
			} else if (firePressed && (selectedIndex != -1)) {
				pressedIndex = selectedIndex;
			} else if (!firePressed && (selectedIndex == pressedIndex) && (selectedIndex != -1)) {
				if (buttons[pressedIndex][ID] == SMS_CANCEL) {
					startAnimation(animType, false);
				} else {
					return handleSelection();
				}
			} else if (upPressed) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = buttons.length - 1;
				}
			} else if (downPressed) {
				selectedIndex++;
				if (selectedIndex > (buttons.length - 1)) {
					selectedIndex = 0;
				}
			}
		}
		// Key flags last one frame; onKeyEvent sets them again on the next press.
		firePressed = false;
		downPressed = false;
		upPressed = false;
		if (animState == 1) {
			switch (animType) {
				case ANIMATE_FLY_IN:
					// Sliding in (animDir 1): animEnd starts at the last index, so every button
					// moves by the negative animStep each frame.
					if (animDir > 0) {
						for (int i = 0; i < animEnd + 1; i++) {
							final int[] btn = buttons[i];
							final boolean forward = animStep > 0;
							final boolean backward = animStep < 0;
							btn[Y] += animStep;
							// Snap to the target so a step larger than the remaining distance
							// never overshoots. The menu is idle once every button has arrived.
							if (expanding && (forward && btn[Y] > btn[STEP_Y] || backward && btn[Y] < btn[STEP_Y])) {
								{
									btn[Y] = btn[STEP_Y];
									if (i == buttons.length - 1 && allSettled()) {
										animState = 0;
									}
								}
							} else if (!expanding) {
								{
									final boolean animEnd = backward && btn[Y] < btn[STEP_Y] || forward && btn[Y] > btn[STEP_Y];
									if (animEnd && i == AchievementManager.animEnd) {
										animState = 0;
										canvas.onMenuHidden();
										return handleSelection();
									}
								}
							}
						}
					} else {
						{
							// Sliding out (animDir -1): animEnd starts at 0, so every button moves
							// down by the positive step until it passes screenHeight plus its
							// height.
							for (int i = buttons.length - 1; i >= animEnd; i--) {
								final int[] btn = buttons[i];
								final boolean forward = animStep > 0;
								final boolean backward = animStep < 0;
								btn[Y] += animStep;
								if (expanding && (forward && btn[Y] > btn[STEP_Y]
								                  || backward && btn[Y] < btn[STEP_Y])) {
									{
										btn[Y] = btn[STEP_Y];
										if (i == 0) {
											animState = 0;
										}
									}
								} else if (!expanding) {
									{
										final boolean animEnd = backward && btn[Y] < btn[STEP_Y]
																|| forward && btn[Y] > btn[STEP_Y];
										if (animEnd) {
											btn[Y] = btn[STEP_Y];
											// Button 0 reaching the bottom ends the slide;
											// handleSelection then sees the armed close button,
											// releases the menu, and the frame returns 1.
											if (i == 0) {
												animState = 0;
												canvas.onMenuHidden();
												return handleSelection();
											}
										}
									}
								}
							}
						}
					}
					// The clamp keeps animEnd a valid index for the loops above.
					animEnd += animDir;
					if (animEnd >= buttons.length) {
						animEnd = buttons.length - 1;
						break;
					}
					if (animEnd < 0) {
						animEnd = 0;
					}
					break;
			}
		}
		return -1;
	}

	/**
	 * Hit test with X as the centre and Y as the top, both shifted by the setOrigin offsets. The
	 * bounds are strict, so a point on an edge misses: with offsetX 0, X 100 and width 40, x from
	 * 81 to 119 hits. Returns the first match or -1.
	 */
	private static final int findButtonAt(final int x, final int y) {
		for (int i = 0; i < buttons.length; i++) {
			final int[] btn = buttons[i];
			final int L = offsetX + btn[X] - (btn[WIDTH] >> 1);
			final int R = offsetX + btn[X] + (btn[WIDTH] >> 1);
			final int T = offsetY + btn[Y];
			final int B = offsetY + btn[Y] + btn[HEIGHT];
			if (x > L && x < R && y > T && y < B) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * First index holding id, or -1.
	 */
	private static final int indexOfId(final int id, final int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			if (id == arr[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Example: language "en" and id 3 give baseUrl + "3&lang=en"; with no language only the id is
	 * appended.
	 */
	public static final void buildShareUrl(final int id) {
		final String lang = (language == null) ? "" : ("&lang=" + language);
		shareUrl = baseUrl + id + lang;
	}

	/**
	 * Queues one pointer event for update, merging it with what is already pending, and records
	 * its position. While -2 or type 1 is pending, drags that move less than 10 pixels on both
	 * axes from the last recorded point are dropped.
	 */
	public static final void onPointerEvent(final int x, final int y, final int type) {
		switch (pendingEvent) {
			case EVENT_CONSUMED:
				if (type == EVENT_DRAG) {
					if ((Math.abs(x - pointerX) < 10) && (Math.abs(y - pointerY) < 10)) {
						break;
					}
				}
				pointerX = x;
				pointerY = y;
				pendingEvent = type;
				break;
			case EVENT_NONE:
				pointerX = x;
				pointerY = y;
				pendingEvent = type;
				break;
			case EVENT_UP:
				// A type 0 that arrives before the pending type 1 was seen is deferred through
				// pendingDown rather than overwriting it.
				if (type == EVENT_DOWN) {
					pendingDown = true;
					break;
				}
				pendingDown = false;
				// small drags right after a press are ignored
				if (type == EVENT_DRAG) {
					if ((Math.abs(x - pointerX) < 10) && (Math.abs(y - pointerY) < 10)) {
						break;
					}
				}
				// falls through
			case EVENT_DOWN:
				pointerX = x;
				pointerY = y;
				// A drag replacing a pending type 0 is stored as type 1, so it arms the button
				// under the new point.
				pendingEvent = (type != EVENT_DRAG) ? type : EVENT_UP;
				break;
			case EVENT_DRAG:
				pointerX = x;
				pointerY = y;
				// A type 1 during a drag keeps the drag pending.
				pendingEvent = (type != EVENT_UP) ? type : EVENT_DRAG;
				break;
		}
	}

	/**
	 * Sets the offsets that findButtonAt adds, shifts every button left by shiftByX, puts all
	 * their tops at Y_offset and restarts the slide-in toward those positions, preselecting index
	 * 0 when a close button exists.
	 */
	public static final void setOrigin(final int x, final int y, final int shiftByX, final int Y_offset) {
		offsetX = x;
		offsetY = y;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i][X] -= shiftByX;
			buttons[i][Y] = Y_offset;
			buttons[i][STEP_X] = buttons[i][X];
			buttons[i][STEP_Y] = buttons[i][Y];
		}
		startAnimation(ANIMATE_FLY_IN, true);
		selectedIndex = hasCloseButton ? 0 : -1;
		pressedIndex = -1;
	}

	/**
	 * Writes '%' and two upper-case hex digits; the masks keep negative byte values right, so byte
	 * -61 (0xC3) gives "%C3".
	 */
	private static void appendEncodedByte(final int val, final StringBuffer sb) {
		sb.append('%');
		sb.append(hexDigits[(val & 0xF0) >> 4]);
		sb.append(hexDigits[val & 0x0F]);
	}

	/**
	 * animStep is a twentieth of the screen width, negative (moving up) when zoomIn is true and
	 * positive otherwise; width 240 gives -12 or 12 pixels per frame. Sliding in moves every
	 * button just below the screen and targets its laid-out y; sliding out targets screenHeight
	 * plus the button's height. animState 1 stops input handling in update until the slide ends.
	 */
	private static final void startAnimation(final int type, final boolean zoomIn) {
		animType = type;
		expanding = zoomIn;
		animStep = -screenWidth / STEP_DIV;
		if (!expanding) {
			animStep = -animStep;
		}
		switch (animType) {
			case ANIMATE_FLY_IN:
				for (int i = 0; i < buttons.length; i++) {
					final int[] btn = buttons[i];
					if (expanding) {
						btn[STEP_X] = btn[X];
						btn[STEP_Y] = btn[Y];
					} else {
						btn[STEP_X] = btn[X];
						btn[STEP_Y] = screenHeight + btn[HEIGHT];
					}
					if (expanding) {
						btn[Y] = screenHeight + btn[HEIGHT];
					}
					if (expanding) {
						animEnd = buttons.length - 1;
					} else {
						animEnd = 0;
					}
					animDir = (animEnd == 0) ? -1 : 1;
				}
				break;
		}
		animState = 1;
	}

	/**
	 * Draws each button at its laid-out point, not shifted by the origin offsets, using the
	 * highlighted icon for the selection when one was loaded. Any exception ends drawing for that
	 * frame.
	 */
	public static final void paint(final Canvas2 g) {
		if (!isActive()) {
			return;
		}
		try {
			for (int i = 0; i < buttons.length; i++) {
				final int[] btn = buttons[i];
				final int imageIndex = indexOfId(btn[ID], buttonIds);
				if (imageIndex != -1) {
					// anchor 17: top edge, horizontally centred
					if (selectedIndex == i && images[images.length / 2 + imageIndex] != null) {
						g.drawImage(images[imageIndex + (images.length / 2)], btn[X], btn[Y], 17);
					} else {
						g.drawImage(images[imageIndex], btn[X], btn[Y],
							17);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Lays out the loaded buttons for the current screen and starts the slide-in, but returns
	 * early unless showShareMenu has loaded buttons since the last setShareParams. shareText is
	 * stored before that check. loaded, and with it isActive, becomes true only when m is
	 * non-null.
	 */
	public static final void show(final ManifestSource m, final String smsQuestion) {
		final String smsAnswer = AchievementManager.urlEncode(smsQuestion);
		shareText = smsQuestion;

		if (!initialized || images == null || buttons == null ||
		    buttonIds == null) {
			return;
		}
		busy = false;
		platform = m;
		if (platform != null) {
			LocaleInfo.prepare();
			canvas = (GameCanvasBase) LocaleInfo.getCurrent();
			screenWidth = canvas.getScreenWidth();
			screenHeight = canvas.getScreenHeight();
			maxItemWidth = 0;
			int maxItemHeight = 0;
			int totalHeight = 0;
			int totalWidth = 0;
			for (int i = 0; i < buttons.length; i++) {
				totalWidth += buttons[i][WIDTH];
				totalHeight += buttons[i][HEIGHT];
				if (buttons[i][WIDTH] > maxItemWidth) {
					maxItemWidth = buttons[i][WIDTH];
				}
				if (buttons[i][HEIGHT] > maxItemHeight) {
					maxItemHeight = buttons[i][HEIGHT];
				}
			}
			int SPACE_BETWEEN_ITEMS = 0;
			int startX = 0;
			int startY = 0;
			// Landscape: one centred row at half screen height, the gap halved when
			// Config.cellCount is 10. Example: width 320 and three 60-pixel icons give a gap of
			// 15, a row of 210, startX 55 and centres 85, 160 and 235.
			if (screenWidth >= screenHeight) {
				SPACE_BETWEEN_ITEMS = maxItemWidth >> SPACE_BETWEEN_ITEMS_DIV;
				if (Config.cellCount == 10) {
					SPACE_BETWEEN_ITEMS >>= 1;
				}
				// If the row is wider than the screen the gap is shrunk; it goes negative,
				// overlapping the icons, when the icons alone do not fit.
				if (((screenWidth - (totalWidth + ((buttonIds.length - 1) *
				                                   SPACE_BETWEEN_ITEMS))) >> 1) < 0) {
					SPACE_BETWEEN_ITEMS = (screenWidth - totalWidth) / (buttonIds.length - 1);
				}
				startX = (screenWidth - (totalWidth + ((buttonIds.length - 1) *
				                                       SPACE_BETWEEN_ITEMS))) >> 1;
				startY = screenHeight >> 1;
				for (int i = 0; i < buttons.length; i++) {
					buttons[i][X] = (buttons[i][WIDTH] >> 1) + startX;
					buttons[i][Y] = startY;
					startX += buttons[i][WIDTH] + SPACE_BETWEEN_ITEMS;
				}
			} //landscape mode
			else { //portrait mode
				// Portrait: one column centred at half the screen width, with a gap of a quarter
				// of the tallest icon, shrunk the same way when the column is too tall.
				SPACE_BETWEEN_ITEMS = maxItemHeight >> SPACE_BETWEEN_ITEMS_DIV;
				if (((screenHeight - (totalHeight + ((buttonIds.length - 1) *
				                                     SPACE_BETWEEN_ITEMS))) >> 1) < 0) {
					SPACE_BETWEEN_ITEMS = (screenHeight - totalHeight) / (buttonIds.length - 1);
				}
				startY = (screenHeight - (totalHeight + ((buttonIds.length - 1) *
				                                         SPACE_BETWEEN_ITEMS))) >> 1;
				startX = screenWidth >> 1;
				for (int i = 0; i < buttons.length; i++) {
					buttons[i][X] = startX;
					buttons[i][Y] = (buttons[i][HEIGHT] >> 1) + startY;
					startY += buttons[i][HEIGHT] + SPACE_BETWEEN_ITEMS;
				}
			} //portrait mode
			startAnimation(ANIMATE_FLY_IN, true);
			selectedIndex = hasCloseButton ? 0 : -1;
			pressedIndex = -1;
			loaded = true;
		}
	}

	/**
	 * Needs at least 3 characters in order. firstSize is set only when buttons[0] is loaded. Each non-'0' character gets
	 * the next running index. For example, "101" gives {0, -1, 1}.
	 */
	private static void computeSlots(final String order) {
		int idx = 0;
		for (int i = 0; i < 3; i++) {
			if (order.charAt(i) != '0') {
				slotIndices[i] = idx;
				idx++;
			} else {
				slotIndices[i] = -1;
			}
		}
		if (buttons[0] != null) {
			firstSize[0] = buttons[0][WIDTH];
			firstSize[1] = buttons[0][HEIGHT];
		}
	}

	/**
	 * Stores the language for buildShareUrl, the key that showShareMenu and the number check use,
	 * and six strings handed to SmsDialog. Clearing initialized makes show do nothing until
	 * showShareMenu loads buttons again.
	 */
	public static final void setShareParams(final String langCode, final String uid, final String text, final String smsAsk, final String failText, final String shortUrl, final String sms3, final String smsQuestion) {
		language = langCode;
		initialized = false;
		appKey = uid;
		imageParam = sms3;
		descParam = smsQuestion;
		titleParam = text;
		textParam = smsAsk;
		messageParam = failText;
		imageUrlParam = shortUrl;
	}

	/**
	 * Each '1' at position i of sb adds share id i + 1, the ask id 0 follows when the key is
	 * non-empty, and loadButtons appends the close id 255. Example: "10100" with a key gives ids
	 * {1, 3, 0, 255}. appKey must already be set by setShareParams, and sb needs at least three
	 * characters for computeSlots.
	 */
	public static final void showShareMenu(final String sb, final String iconsDir, final boolean isGrid) {
		if (!enabled) {
			return;
		}

		final int[] ids = {1, 2, 3, 4, 5};
		final int len = sb.length();
		final Vector vector = new Vector();
		for (int i = 0; i < len; i++) {
			if (sb.charAt(i) == '1') {
				vector.addElement(new Integer(ids[i]));
			}
		}
		if (!appKey.equals("")) {
			vector.addElement(new Integer(SB_ASK));
		}
		final int sz = vector.size();
		final int[] result = new int[sz];
		for (int i = 0; i < sz; i++) {
			result[i] = ((Integer) vector.elementAt(i)).intValue();
		}
		loadButtons(result, iconsDir, true);
		computeSlots(sb);
	}

	/**
	 * With flag false after a successful load the buttons and icons are kept; otherwise they are
	 * dropped. The platform and canvas references always go, and clearing loaded makes isActive
	 * false until the next show.
	 */
	public static final void release(final boolean flag) {
		if (!initialized || flag) {
			buttons = null;
			buttonIds = null;
			images = null;
		}
		platform = null;
		canvas = null;
		System.gc();
		try {
			Thread.sleep(5L);
		} catch (Exception exception) {
		}
		loaded = busy = false;
	}

	/**
	 * Sets the flag that showShareMenu and isActive require and the base URL for buildShareUrl.
	 */
	public static final void configure(final boolean enable, final String appUrl, final String appKey) {
		enabled = enable;
		baseUrl = appUrl;
	}

	/**
	 * Icons are read from name + "/sn_" + id, and the highlighted one adds "_h". A missing normal
	 * icon disables the menu and stops the loop, leaving later rows null, so initialized stays
	 * true only if every normal icon loaded.
	 */
	private static void loadButtons(final int[] place, final String name, final boolean closeButton) {
		initialized = true;
		if (place == null) {
			return;
		}
		if (closeButton) {
			buttonIds = new int[place.length + 1];
			System.arraycopy(place, 0, buttonIds, 0, place.length);
			buttonIds[buttonIds.length - 1] = 255;
		} else {
			buttonIds = place;
		}
		images = new Image[buttonIds.length << 1];
		buttons = new int[buttonIds.length][];
		for (int i = 0; i < buttonIds.length; i++) {
			images[i] = loadImage(name + "/sn_" + buttonIds[i]);
			images[buttonIds.length + i] = loadImage(name + "/sn_" + buttonIds[i] +
				"_h");
			if (images[i] == null) {
				enabled = false;
				initialized = false;
				break;
			}
			final int id = buttonIds[i];
			final int imageIndex = indexOfId(id, buttonIds);
			buttons[i] = new int[] {0, 0, id, images[imageIndex].getWidth(),
			                        images[imageIndex].getHeight(), 0, 0};
		}
		// hasCloseButton is false when loading stopped early, since the close icon is last.
		hasCloseButton = closeButton && images[buttonIds.length - 1] != null;
	}

	/**
	 * Turns a key into a flag that the next update reads, and returns true when the key belongs to
	 * the menu; it returns false when the menu is inactive or the key is none of these.
	 */
	public static final boolean onKeyEvent(final int action, final boolean sms, final GameCanvasBase sb) {
		if (!isActive()) {
			return false;
		}
		lastKeyCode = action;
		final int gameAction = sb.toGameAction(lastKeyCode);
		if (gameAction == 2 || (lastKeyCode == 52)) { // previous item
			upPressed = true;
			return true;
		}
		if (gameAction == 5 || (lastKeyCode == 54)) { // next item
			downPressed = true;
			return true;
		}
		if (gameAction == 1 || (lastKeyCode == 50) || gameAction == 6 || (lastKeyCode == 56)) { // swallowed
			return true;
		}
		if (gameAction == 8 || (lastKeyCode == 53)) { // select
			firePressed = true;
			return true;
		}
		return false;
	}

	/**
	 * Span from the leftmost to the rightmost icon edge plus one widest icon; 0 when the menu is
	 * inactive or nothing was measured.
	 */
	public static final int getWidth() {
		if (!isActive()) {
			return 0;
		}
		int maxX = -1;
		int minX = -1;
		for (int i = 0; i < buttons.length; i++) {
			if (indexOfId(buttons[i][ID], buttonIds) == -1) {
				continue;
			}
			if (minX < 0 || minX > (buttons[i][X] - (buttons[i][WIDTH] >> 1))) {
				minX = buttons[i][X] - (buttons[i][WIDTH] >> 1);
			}
			if (maxX < 0 || maxX < (buttons[i][X] + (buttons[i][WIDTH] >> 1))) {
				maxX = buttons[i][X] + (buttons[i][WIDTH] >> 1);
			}
		}
		if (minX == -1 || maxX == -1) {
			return 0;
		}
		return maxX - minX + maxItemWidth;
	}

	/**
	 * Returns the first button's height for every index, and 0 when no button exists.
	 */
	public static final int getItemHeight(final int index) {
		if ((buttons == null) || (buttons.length <= 0) || (buttons[0] == null)) {
			return 0;
		}
		return buttons[0][HEIGHT];
	}

	/**
	 * .png is tried first and .jpg only if that throws; the result is null when both fail.
	 */
	private static Image loadImage(final String name) {
		Image image = null;
		try {
			image = Image.createImage(name + ".png");
		} catch (Exception e) {
			try {
				image = Image.createImage(name + ".jpg");
			} catch (Exception exception) {
			}
		}
		return image;
	}

	public static final boolean isActive() {
		return enabled ? loaded : false;
	}

	/**
	 * True when every button sits on its slide target.
	 */
	private static boolean allSettled() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i][Y] != buttons[i][STEP_Y]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exceptions from opening are swallowed.
	 */
	private static boolean openUrl(final String url) {
		try {
			ManifestSource.openUrl(url);
		} catch (Exception exception) {
		}
		return false;
	}

	/**
	 * Encodes the UTF-8 bytes of value: letters, digits and . - * _ ! stay, a space becomes '+',
	 * and other bytes become %XX. Example: "a é" becomes "a+%C3%A9".
	 */
	private static String urlEncode(final String value) {
		final StringBuffer sb = new StringBuffer();
		final byte[] bytes = toUtf8(value);
		for (int i = 0; i < bytes.length;) {
			byte sym = bytes[i++];
			// unreserved characters are kept as they are
			if (sym >= 'a' && sym <= 'z' ||
			    sym >= 'A' && sym <= 'Z' ||
			    sym >= '0' && sym <= '9' ||
			    sym == '.' || sym == '-' || sym == '*' || sym == '_' || sym == '!') {
				sb.append((char) sym);
			} else if (sym == ' ') {
				sb.append('+');
			} else if (sym < 0x80) {
				appendEncodedByte(sym, sb);
			} else if (sym < 0xE0) {
				appendEncodedByte(sym, sb);
				sym = bytes[i++];
				appendEncodedByte(sym, sb);
			} else if (sym < 0xF0) {
				appendEncodedByte(sym, sb);
				sym = bytes[i++];
				appendEncodedByte(sym, sb);
				sym = bytes[i++];
				appendEncodedByte(sym, sb);
			}
		}
		return sb.toString();
	}

	public static final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Acts on the armed button. The close button releases the menu and returns 1. A share button
	 * counts the use, then builds and opens its share URL from the encoded shareUrl. The ask
	 * button counts the use, asks for a number through SmsDialog and shows the result of checking
	 * it against the key.
	 */
	private static final int handleSelection() {
		if (pressedIndex != -1 && buttons[pressedIndex][ID] == SMS_CANCEL) {
			release(false);
			return 1;
		}
		if (indexOfId(SB_ASK, buttonIds) != pressedIndex) {
			GameStats.increment(buttons[pressedIndex][ID]);
			final int id = buttons[pressedIndex][ID];
			String url = null;
			switch (id) {
				case SB_VK:
					url = "http://vkontakte.ru/share.php?url=" + urlEncode(shareUrl);
					break;
				case SB_FB:
					url = "http://m.facebook.com/sharer.php?u=" + urlEncode(shareUrl);
					break;
				case SB_TW:
					url = buildTwitterUrl();
					break;
				case SB_MM:
					url = "http://connect.mail.ru/share?url=" + urlEncode(shareUrl);
					break;
				case SB_GMPB:
					url = "http://www.google.com/buzz/post?url=" + urlEncode(shareUrl);
					break;
				case SB_ASK:
					url = null;
				default:
			}
			pressedIndex = -1;
			if (url == null) {
				return (indexOfId(SMS_ANSWER, buttonIds) == pressedIndex)
				       ? SMS_ANSWER
				       : -1;
			}
			if (!openUrl(url)) {
				return -1;
			}
			ManifestSource.onUrlOpened();
		} else if (indexOfId(SB_ASK, buttonIds) == pressedIndex) {
			GameStats.increment(SB_ASK);
			pressedIndex = -1;
			final SmsDialog sms = new SmsDialog();
			final String num = sms.askNumber(platform, new String[] {
					titleParam,
					messageParam,
					imageUrlParam,
					textParam,
					descParam,
					imageParam
			});
			if (num != null) {
				sms.showResult(Verifier.verify(num, appKey));
			}
		}
		return -1;
	}

	/**
	 * Two passes: the first sizes the array and the second writes 1 byte for U+0001..U+007F, 2 for
	 * U+0000 and U+0080..U+07FF, and 3 otherwise. Example: 'é' (U+00E9) gives 0xC3 0xA9.
	 */
	private static byte[] toUtf8(final String string) {
		final int length = string.length();
		int len = 0;
		for (int i = 0; i < length; i++) {
			final char char0 = string.charAt(i);
			if ((char0 >= 0x0001) && (char0 <= 0x007F)) {
				len++;
			} else if (char0 > 0x07FF) {
				len += 3;
			} else {
				len += 2;
			}
		}

		final byte[] result = new byte[len];
		int loc = 0;
		for (int i = 0; i < length; i++) {
			final char char0 = string.charAt(i);
			if ((char0 >= 0x0001) && (char0 <= 0x007F)) {
				result[loc++] = (byte) char0;
			} else if (char0 == 0x0000 || (char0 >= 0x0080) && (char0 <= 0x07FF)) {
				result[loc++] = (byte) (0xC0 | ((char0 >> 6) & 0x1F));
				result[loc++] = (byte) (0x80 | (char0 & 0x3F));
			} else {
				result[loc++] = (byte) (0xE0 | ((char0 >> 12) & 0x0F));
				result[loc++] = (byte) (0x80 | ((char0 >> 6) & 0x3F));
				result[loc++] = (byte) (0x80 | (char0 & 0x3F));
			}
		}
		return result;
	}

	/**
	 * Cuts shareUrl at its first '?' and joins shareText to it with a space. It then appends the
	 * suffixes in order while the text stays within 136 characters, stopping at the first that
	 * would not fit. Example: 120 characters take the 12-character first suffix to 132, and the
	 * 8-character second would make 140, so it stops.
	 */
	private static final String buildTwitterUrl() {
		String[] suffixes =
			(String[]) (new String[] {
						" #gamestudio", " #gaming", " #android"
					});
		final String MM_res_break = "?";
		final int pos = shareUrl.indexOf(MM_res_break);
		final String shortUrl = (pos == -1) ? shareUrl
		                        : shareUrl.substring(0, pos);
		String target = shareText + " " + shortUrl;
		for (int j = 0; j < suffixes.length; j++) {
			final String tryText = target + suffixes[j];
			if (tryText.length() > 136) {
				break;
			}
			target += suffixes[j];
		}
		return "https://mobile.twitter.com/home?status=" + urlEncode(target);
	}
}
