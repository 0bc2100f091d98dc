/*
 * Moves a piece in pixel coordinates over tiles unit pixels wide, one frame per update call. The
 * state field picks the behaviour: 0 waits for room below, 1 moves down its lane until row 7 or
 * another piece stops it, 2 goes to a target, 4, 7 and 8 count down a timer, 6 follows a two-leg
 * path, 9 does nothing. The public methods only set state, targets and timers. Pieces sharing the
 * others array read each other's lane and position to stack.
 */
package unnamed;

public class Vehicle {
  /**
   * unit is the tile size in pixels and must be nonzero before any constructor runs, since lane
   * divides by it; speed drives the time-based step.
   */
  public static int unit;
  public static int speed;

  private int accelTime;
  private int elapsed;
  private int started;
  public int nextState;
  public boolean enabled;
  public int queuedArg;
  public boolean finished;
  public int counter;
  public int targetX;
  public int targetY;
  private int queuedX;
  private int queuedY;
  private int dirX;
  private int dirY;
  private int delay;
  private int timer;
  private int startX;
  private int startY;
  private int totalTime;
  private int shift = 12;
  public int posX;
  public int posY;
  /**
   * Column index posX / unit, compared by findBlocker; refreshed only by the constructor, a
   * finished curve, or a horizontal move outside a slide.
   */
  private int lane;
  public int stopAt;
  private Vehicle[] others;
  public int blocker;
  private int speedAccum;
  private int maxStep;
  private int maxStepFast;
  public int queued;
  public int state;
  private int prevState;

  public Vehicle(int x, int y, int stopY, Vehicle[] neighbors) {
    posX = x;
    posY = y;
    lane = x / unit;
    stopAt = stopY;
    others = neighbors;
    blocker = -1;
    speedAccum = 0;
    maxStep = unit >> 1;
    if (ConfigStore.fastMode) {
      maxStep = maxStep << 1;
    }
    maxStepFast = maxStep;
    // With unit 32, fastMode off and activeGame not 2, maxStep 16 becomes 24, and maxStepFast
    // becomes 16 + (24 >> 2) = 22 from the already raised maxStep.
    if (GameMain.activeGame != 2) {
      maxStep = maxStep + (maxStep >> 1);
      maxStepFast = maxStepFast + (maxStep >> 2);
    }
    queued = -1;
    state = 0;
    prevState = state;
  }

  public void update(long ms) {
    // A pending delay freezes every state, one update per count.
    if (delay > 0) {
      delay = delay - 1;
    } else {
      int size = unit;
      if (state == 2) {
        // Vertical distance is covered first; the horizontal branch runs only once posY equals
        // targetY.
        if (posY != targetY) {
          int delta;
          if (GameMain.activeGame != 2) {
            // Frame-based easing: with maxStep 24 the steps are 6, 18, then 24 from the cap, while
            // speedAccum itself keeps growing.
            if (speedAccum == 0) {
              speedAccum = maxStep >> 2;
            } else {
              speedAccum = speedAccum + (maxStep >> 1);
            }
            delta = speedAccum;
          } else {
            // 16.16 fixed-point speed scaled by the elapsed milliseconds
            speedAccum = speedAccum + MathUtil.fixedDivide(speed * (int) ms, 1000);
            delta = MathUtil.fixedDivide((speedAccum >> 16) * (int) ms, 1000) >> 16;
          }
          if (delta > maxStep || ConfigStore.fastMode) delta = maxStep;
          if (dirY > 0) {
            posY = delta + posY;
          } else {
            posY = posY - delta;
          }
          if (dirY > 0 && posY >= targetY) {
            speedAccum = 0;
            posY = targetY;
            if (posX == targetX) state = 0;
          } else if (dirY < 0 && posY <= targetY) {
            speedAccum = 0;
            posY = targetY;
            if (posX == targetX) state = 0;
          }
        } else if (posX != targetX) {
          int delta;
          if (GameMain.activeGame != 2) {
            if (speedAccum == 0) {
              speedAccum = maxStep >> 2;
            } else {
              speedAccum = speedAccum + (maxStep >> 1);
            }
            delta = speedAccum;
          } else {
            speedAccum = speedAccum + MathUtil.fixedDivide(speed * (int) ms, 1000);
            delta = MathUtil.fixedDivide((speedAccum >> 16) * (int) ms, 1000) >> 16;
          }
          if (delta > maxStep || ConfigStore.fastMode) delta = maxStep;
          if (dirX > 0) {
            posX = delta + posX;
          } else {
            posX = posX - delta;
          }
          if (dirX > 0 && posX >= targetX) {
            speedAccum = 0;
            posX = targetX;
            // A slide keeps its old lane because it returns to where it started.
            if (prevState != 3) {
              lane = posX / size;
            }
            state = 0;
          } else if (dirX < 0 && posX <= targetX) {
            speedAccum = 0;
            posX = targetX;
            if (prevState != 3) {
              lane = posX / size;
            }
            state = 0;
          }
        } else {
          state = 0;
        }
        // A slide (state 3) moves back to where it started once it arrives
        if (state == 0 && prevState == 3) {
          // moveToWithDelay sees prevState 0 and records the arrival point as the start, so the
          // return is a plain move that does update lane.
          moveToWithDelay(startX, startY, 0);
        }
      } else if (state == 6) {
        // elapsed gains totalTime per 1000 ms, so the path takes about one second of summed ms,
        // split between legs by their lengths.
        elapsed = (int) (totalTime * ms / 1000L) + elapsed;
        if (elapsed >= totalTime) {
          posX = dirX;
          posY = dirY;
          lane = posX / size;
          state = 0;
        } else if (elapsed >= accelTime) {
          // The second leg starts wherever the first leg's last update left the piece, captured
          // once.
          if (started == 0) {
            started = 1;
            startX = posX;
            startY = posY;
            targetX = dirX;
            targetY = dirY;
          }
          posX = startX + (targetX - startX) * (elapsed - accelTime) / (totalTime - accelTime);
          posY = startY + (targetY - startY) * (elapsed - accelTime) / (totalTime - accelTime);
        } else {
          posX = startX + (targetX - startX) * elapsed / accelTime;
          posY = startY + (targetY - startY) * elapsed / accelTime;
        }
      } else if (state == 4) {
        timer = timer - 1;
        if (timer < 0) {
          finished = true;
          state = 0;
        }
      } else if (state == 7) {
        timer = timer - 1;
        if (timer < 0) {
          state = 0;
          stopAt = nextState;
        }
      } else if (state == 8) {
        timer = timer - 1;
        if (timer < 0) {
          state = 0;
          queued = queuedX;
          queuedArg = queuedY;
          counter = 0;
          GameMain.playSound(5);
        }
      } else if (state != 9 && posY / size < 7) {
        // Rows are posY / size truncated toward zero, so a piece partly above the top counts as
        // row 0; from row 7 down, states 0 and 1 do nothing.
        if (state == 1) {
          int blockerIdx = findBlocker();
          int delta;
          if (GameMain.activeGame != 2) {
            if (speedAccum == 0) {
              speedAccum = maxStepFast >> 2;
            } else {
              speedAccum = speedAccum + (maxStepFast >> 1);
            }
            delta = speedAccum;
          } else {
            speedAccum = speedAccum + MathUtil.fixedDivide(speed * (int) ms, 1000);
            delta = MathUtil.fixedDivide((speedAccum >> 16) * (int) ms, 1000) >> 16;
          }
          if (delta > maxStepFast || ConfigStore.fastMode) delta = maxStepFast;
          posY = delta + posY;
          if (posY / size >= 7) {
            speedAccum = 0;
            posY = 7 * size;
            state = 0;
            GameMain.playSound(8);
          } else if (blockerIdx >= 0) {
            Vehicle blocker = others[blockerIdx];
            // A piece still wholly above the top stops in place when its blocker sits in row 0 and
            // is not moving down.
            if (posY + size < 0 && blocker.posY / size == 0 && blocker.state != 1) {
              state = 0;
              speedAccum = 0;
            } else if (blocker.state == 0) {
              if (posY + size >= blocker.posY) {
                // Snaps to the tile above the blocker's; with unit 32 and blocker.posY 200 this
                // gives 6 * 32 - 32 = 160.
                posY = blocker.posY / size * size - Vehicle.unit;
                speedAccum = 0;
                state = 0;
                GameMain.playSound(8);
              }
            } else if (blocker.state == 2 || blocker.prevState == 3) {
              // A blocker heading up is judged by targetY, otherwise by a startY above its posY,
              // otherwise by its posY.
              if (blocker.targetY < blocker.posY) {
                if (posY + size >= blocker.targetY) {
                  posY = blocker.targetY / size * size - Vehicle.unit;
                  speedAccum = 0;
                  state = 0;
                  GameMain.playSound(8);
                }
              } else if (blocker.startY < blocker.posY) {
                if (posY + size >= blocker.startY) {
                  posY = blocker.startY / size * size - Vehicle.unit;
                  speedAccum = 0;
                  state = 0;
                  GameMain.playSound(8);
                }
              } else if (posY + size >= blocker.posY) {
                posY = posY / size * size;
                speedAccum = 0;
                state = 0;
                GameMain.playSound(8);
              }
            } else if (posY + size >= blocker.posY) {
              // Any other blocker, such as one still moving down, is ridden: this piece stays in
              // state 1 on top of it with its speed.
              posY = blocker.posY - size;
              speedAccum = blocker.speedAccum;
            }
          }
        } else if (state == 0) {
          // Starts moving down when nothing is below, or the gap exceeds one tile, e.g. posY 0,
          // blocker at 64, unit 32.
          speedAccum = 0;
          int blockerIdx = findBlocker();
          if (blockerIdx < 0) {
            state = 1;
          } else {
            Vehicle blocker = others[blockerIdx];
            if (blocker.state == 1 && blocker.posY - posY > size) {
              state = 1;
            } else if (blocker.posY - posY > size && blocker.posY > 0) {
              state = 1;
            }
          }
        }
      }
    }
  }

  // Index of the nearest vehicle below this one in the same lane, or -1
  private int findBlocker() {
    // Counts only pieces in the same lane with posY at or below this one's and under 10000, same
    // posY included.
    int n = others.length;
    int found = -1;
    int minY = 10000;
    for (int i = 0; i < n; i++) {
      Vehicle v = others[i];
      if (v == this || v == null) continue;
      if (v.lane != lane) continue;
      if (v.posY >= posY && v.posY < minY) {
        minY = v.posY;
        found = i;
      }
    }
    return found;
  }

  public void moveToWithDelay(int x, int y, int d) {
    prevState = state;
    state = 2;
    if (prevState == 0) {
      startX = posX;
      startY = posY;
    }
    speedAccum = 0;
    targetX = x;
    targetY = y;
    if (posX < targetX) {
      dirX = 1;
    } else if (posX > targetX) {
      dirX = -1;
    } else {
      dirX = 0;
    }
    if (posY < targetY) {
      dirY = 1;
    } else if (posY > targetY) {
      dirY = -1;
    } else {
      dirY = 0;
    }
    delay = d;
  }

  public void moveTo(int x, int y) {
    moveToWithDelay(x, y, 0);
  }

  public void slideTo(int x, int y) {
    // State 3 makes moveToWithDelay store prevState 3, so the start set here survives and update
    // brings the piece back.
    startX = posX;
    startY = posY;
    state = 3;
    moveToWithDelay(x, y, 0);
  }

  public void pause(int t) {
    state = 4;
    timer = t;
  }

  public void setStopAt(int y) {
    state = 0;
    stopAt = y;
  }

  public void warpTo(int x, int y, int d) {
    // After d + 1 updates, update copies x and y into queued and queuedArg; the position itself
    // never changes.
    state = 8;
    queuedX = x;
    queuedY = y;
    timer = d;
  }

  public void stop() {
    state = 9;
  }

  public void resume() {
    state = 0;
  }

  public void curveTo(int cx, int cy, int x, int y) {
    state = 6;
    startX = posX;
    startY = posY;
    targetX = cx;
    targetY = cy;
    dirX = x;
    dirY = y;
    // Each leg's time is its length, at least unit, shifted by shift; totalTime ends as the sum of
    // both legs.
    accelTime = MathUtil.sqrt((cx - posX) * (cx - posX) + (cy - posY) * (cy - posY));
    if (accelTime < unit) accelTime = unit;
    accelTime <<= shift;
    totalTime = MathUtil.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
    if (totalTime < unit) totalTime = unit;
    totalTime <<= shift;
    totalTime = totalTime + accelTime;
    elapsed = 0;
    started = 0;
  }

  public boolean isBusy() {
    return state != 0;
  }

  public boolean isMoving() {
    return state == 2;
  }
}
