/*
 * Turns raw pointer events into per-frame touch state and fling momentum. Event handlers call
 * update with 0 for release, 1 for press and 2 for drag, and update only buffers the newest
 * position and a pending event. updateFrame runs once per frame: it moves the buffer into
 * curX/curY, state and velocity, then applies gestures. pendingEvent is -1 when nothing is waiting
 * and -2 after a press has been consumed.
 */
package com.jalrorel.game.engine;

public class PointerTracker {
	private static int prevDeltaY;
	private static long pressStart;
	public static int prevState;
	public static int curX;
	public static int curY;
	public static int lastX;
	public static int lastY;
	public static boolean longPressed;
	public static int pressX;
	public static int pressY;
	public static int momentumX;
	public static int momentumY;
	private static long now;
	private static int prevDeltaX;
	public static boolean gesturesEnabled = true;
	public static boolean jitterFilter = true;
	public static boolean holdEnabled = false;
	public static int jitterThreshold = 10;
	public static int holdThreshold = 40;
	private static int rawX = 0;
	private static int rawY = 0;
	private static int pendingEvent = -1;
	public static int state = -1;
	private static int deltaX = 0;
	private static int deltaY = 0;
	public static int velX = 0;
	public static int velY = 0;
	public static long lastTapTime = 0L;
	private static int holdFrames = -1;
	private static boolean wasDragging = false;

	public static final void update(int x, int y, int event) {
		switch (pendingEvent) {
		case -1:
			rawX = x;
			rawY = y;
			pendingEvent = event;
			break;
		case 1:
			// A drag that moves less than jitterThreshold on both axes from the buffered point is
			// dropped, so a shaky press stays a press.
			if (jitterFilter && event == 2
					&& Math.abs(x - rawX) < jitterThreshold
					&& Math.abs(y - rawY) < jitterThreshold) {
				break;
			}
			// fall through
		case 0:
			rawX = x;
			rawY = y;
			// A drag arriving here is recorded as a press, so the frame still sees the press
			// first.
			if (event != 2) pendingEvent = event;
			else
				pendingEvent = 1;
			break;
		case 2:
			rawX = x;
			rawY = y;
			// A press arriving while a drag is pending keeps the drag.
			if (event != 1) pendingEvent = event;
			else
				pendingEvent = 2;
			break;
		case -2:
			if (jitterFilter && event == 2
					&& Math.abs(x - rawX) < jitterThreshold
					&& Math.abs(y - rawY) < jitterThreshold) {
				break;
			}
			rawX = x;
			rawY = y;
			pendingEvent = event;
		}
	}

	public static final void updateFrame() {
		now = System.currentTimeMillis();
		computeMotion();
		if (gesturesEnabled)
			updateGestures();
	}

	private static final void computeMotion() {
		if ((holdEnabled) && (holdFrames != -1)) {
			if (holdFrames > 0) {
				holdFrames = -1;
				longPressed = false;
			} else {
				holdFrames += 1;
			}
		}
		if (state != 0) {
			lastX = curX;
			lastY = curY;
			prevDeltaX = deltaX;
			prevDeltaY = deltaY;
			// The delta is the previous position minus the new one, the opposite of the motion:
			// moving from x 100 to 90 gives deltaX 10.
			deltaX = lastX - rawX;
			deltaY = lastY - rawY;
			curX = rawX;
			curY = rawY;
		} else {
			// When released, last and current both snap to the raw point, so no motion is carried
			// over.
			lastX = (curX = rawX);
			lastY = (curY = rawY);
		}
		if ((pendingEvent != -1) && (pendingEvent != -2)) {
			prevState = state;
			switch (pendingEvent) {
			case 0:
				state = 0;
				break;
			case 1:
				velY = 0;
				velX = 0;
				state = 1;
				break;
			case 2:
				state = 2;
				// Velocity adds this frame's delta, then loses a third by integer division.
				// Starting from 0 with a delta of 9 it becomes 6, and another 9 makes it 10.
				velX += deltaX;
				velY += deltaY;
				velX -= velX / 3;
				velY -= velY / 3;
			}
			// A release is consumed once. A press becomes -2, so it is not repeated but jitter
			// filtering still applies. A drag stays pending, so state stays 2 on each frame.
			if (pendingEvent == 0)
				pendingEvent = -1;
			if (pendingEvent == 1)
				pendingEvent = -2;
		} else if (state == 0)
			prevState = state;
	}

	private static final void updateGestures() {
		// Momentum decays to seven eighths each frame: 100, then 87, then 76.
		if (momentumX != 0)
			momentumX = momentumX * 7 / 8;
		if (momentumY != 0) {
			momentumY = momentumY * 7 / 8;
		}
		if (isPressed()) {
			wasDragging = false;
			pressX = curX;
			pressY = curY;
			if (pressStart == -1L)
				pressStart = now;
			if (hasMomentum()) {
				// A press more than 70 ms after lastTapTime stops any coasting.
				if (now - lastTapTime > 70L) {
					momentumX = (momentumY = 0);
				}
			}
		} else if (isDragging()) {
			wasDragging = true;
			momentumX = (momentumY = 0);
		} else if (isReleased()) {
			if (wasDragging) {
				// A release after a drag turns the accumulated velocity into momentum. If both
				// axes are under 15 it is dropped, so values of 10 and 12 give no fling.
				momentumX += velX;
				momentumY += velY;
				if ((Math.abs(momentumX) < 15)
						&& (Math.abs(momentumY) < 15))
					momentumX = (momentumY = 0);
			} else {
				momentumX = (momentumY = 0);
			}
			pressStart = -1L;
		}
	}

	public static final boolean hasMomentum() {
		return (momentumX != 0) || (momentumY != 0);
	}

	public static final boolean isPressed() {
		return state == 1;
	}

	public static final boolean isDragging() {
		return state == 2;
	}

	public static final boolean isReleased() {
		// True only on the first frame after a release, because computeMotion sets prevState to 0
		// on the frames after it.
		return (state == 0) && (prevState != 0);
	}
}
