/*
 * Runs the game loop on its own thread and routes display, key and pointer events into a two-layer
 * model. The bottom layer is a current screen. The top layer is an optional modal widget called
 * the state, which keeps at most one earlier state beneath it. Each loop pass updates the state,
 * applies any screen change requested through setScreen, and then paints. Painting uses one of two
 * fade scales: 0 to 255 in paintGame or 0 to 15 in paintTransition. Input passes the same gates in
 * the same order each time: the overlay check, then InputHook, then the global handleKey, then the
 * active state, and only then the screen.
 */
package unnamed;

import javax.microedition.midlet.AppCtrl;

public final class MainCanvas extends javax.microedition.lcdui.d implements Runnable, javax.microedition.lcdui.i {

    /**
     * Only updateGame replaces this, by copying pendingScreen between frames, so onHide and onShow
     * run on the game thread.
     */
    private static BaseScreen currentScreen;
    /**
     * Set by setScreen. It stays different from currentScreen until the next updateGame applies
     * the switch.
     */
    private static BaseScreen pendingScreen;
    /**
     * Modal widget that takes input ahead of currentScreen. Only one older state is kept, in
     * previousState.
     */
    private static Widget activeState;
    /**
     * Mode passed to switchState. When it is 1, the screen keeps getting resume(true) each frame
     * while the state is open.
     */
    private static int transitionMode;
    /**
     * Copied from GameCore.fadeOnChange in non-scaled switchState. The next paintGame consumes it
     * and sets stateChanging.
     */
    private static boolean stateChangePending;
    /**
     * While set, paintGame stops repainting the screen and draws the back buffer instead. Only the
     * non-scaled paths of popState clear it.
     */
    private static boolean stateChanging;
    public static int keyLeft;
	public static int keyRight;
	public static int keyUp;
	public static int keyDown;
    /**
     * Defaults that the constructor replaces with the values from h() and i().
     */
    public static int screenWidth = 480;
    public static boolean initialized = false;
    /**
     * Width and height pairs, one per row.
     */
    public static int[][] screenSizes = {
    		{0, 0}, {128, 128}, {128, 160}, {176, 220}, {208, 208}, {240, 320}, {400, 240},
    		{352, 416}, {220, 220}, {640, 360}, {480, 320}, {854, 480}
    };

	public static int screenHeight = 320;
	public static int fullWidth = 480;
	public static int fullHeight = 320;
	public static int nativeWidth = 480;
	public static int nativeHeight = 320;
	private static Widget previousState = null;
	private static boolean firstRun = true;
	public static boolean started = false;
	public static boolean running = false;
	/**
	 * Current fade value, which moves toward fadeTarget each paint. In paintGame, 255 means no
	 * darkening. In paintTransition, the range is 0 to 15.
	 */
	public static int fadeLevel = 255;
	public static int fadeTarget = 255;
	private javax.microedition.lcdui.r currentGraphics;
	/**
	 * currentTime from the previous paint, so each paint can derive GameCore.lastTimeMs.
	 */
	private long lastFrameTime;
    /**
     * Set at the top of every loop pass, so all paints in one pass see the same time.
     */
    long currentTime;
    /**
     * The loop runs only while the running thread equals this field, so replacing or clearing it
     * stops the loop after the current pass.
     */
    private volatile Thread gameThread = null;
	/**
	 * When true, the two soft-key commands send each other's key codes.
	 */
	boolean flipSoftKeys = false;
	
    javax.microedition.lcdui.h leftSoftKey = new javax.microedition.lcdui.h("", 4, 1);
    javax.microedition.lcdui.h rightSoftKey = new javax.microedition.lcdui.h("", 1, 2);
    
    
    /**
     * The dimensions are read before the thread starts, so run() never sees the 480x320 defaults.
     * currentGraphics is still null here, so the first paint is what gives GameCore a display.
     */
    public MainCanvas() {
    	a(true);
    	currentScreen = null;
        pendingScreen = null;
        screenWidth = h();
        screenHeight = i();
        GameCore.setDisplay(this.currentGraphics);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Only records the request; the switch happens in updateGame. Passing the screen already shown
     * is ignored. Passing null makes the next update hide the current screen and show none.
     */
    public static void setScreen(BaseScreen screen) {
        if (screen != currentScreen)
        {
            pendingScreen = screen;
        }
    }

    public static void setState(Widget state) {
    	switchState(state, 0);
    }

    /**
     * A null state is dropped. While GameCore.soundReleased is set, an InterruptWidget goes to the
     * screen's onInterrupt instead and a NoticeWidget is dropped. The replaced state becomes
     * previousState, so only one level of back history exists. In non-scaled mode the fade runs
     * 255, 230, ... 105, then clamps to 85 after 7 paints.
     */
    public static void switchState(Widget newState, int mode) {
        if (newState != null && (!GameCore.paused || !GameCore.quitting)) {
        	if(GameCore.soundReleased && newState instanceof InterruptWidget) {
        		currentScreen.onInterrupt();
        		return;
        	}
        	else if(GameCore.soundReleased && newState instanceof NoticeWidget)
        		return;
        	
            if (activeState != null)
                previousState = activeState;
            else
                previousState = null;

            transitionMode = mode;

			if(ScreenConfig.scaled) {
				fadeLevel = 15;
				fadeTarget = 3;
				activeState = newState;
			} else {
				fadeLevel = 255;
				fadeTarget = 85;
				fadeStep = 25;
				activeState = newState;
				stateChangePending = GameCore.fadeOnChange;
			}
        }
    }
    
    /**
     * Step used by paintGame only. switchState sets it to 25 and the closing popState sets it to
     * 30.
     */
    public static int fadeStep;

    /**
     * Sends eventId to the active state's parent, passing the state itself so the parent knows
     * which child fired it. Does nothing when no state is open.
     */
    public static void dispatchStateEvent(int eventId) {
        if (activeState != null)
            activeState.getParent().onChildEvent(activeState, eventId);
    }

    /**
     * With a previous state, it is restored and the history is cleared, so a second call closes
     * it. Without one, the state closes and the fade rises. In non-scaled mode fadeLevel is not
     * reset, so from 85 it climbs by 30 a paint and reaches 255 after 6 paints.
     */
    public static void popState() {
        if (previousState != null) {
            activeState = previousState;
            previousState = null;
			if(!ScreenConfig.scaled)
				stateChanging = false;
        } else {
			if(ScreenConfig.scaled) {
                fadeTarget = 15;
				fadeLevel = 3;
	            activeState = null;
			} else {
	            fadeTarget = 0xff;
				fadeStep = 30;
	            activeState = null;
				stateChanging = false;
			}
        }
    }

    /**
     * Navigation codes map first. Any other non-zero code checks number keys 48 to 57 ('0' to '9'
     * in MIDP) before the value from f(keyCode), so a digit wins. For example, 50 gives 2, and so
     * does a code whose f value is 1. Codes 48, 49 and 51 map only when GameCore.extendedKeys is
     * set. Unmatched codes, and codes where f throws and leaves 0, return -1.
     */
    public int mapKeyToAction(int keyCode) {
		int action;
		if(keyCode == MainCanvas.keyLeft || keyCode == MainCanvas.keyRight)
			action = 8;
		else if(keyCode == MainCanvas.keyUp || keyCode == MainCanvas.keyDown)
			action = 6;
		else
			action = -1;
		if(action == -1 && keyCode != 0) {
			int gameAction = 0;
			try {
				gameAction = f(keyCode);
			} catch(Exception _ex) { }
			if(GameCore.extendedKeys && keyCode == 48)
				return 7;
			if(GameCore.extendedKeys && keyCode == 49)
				return 11;
			if(keyCode == 50)
				return 2;
			if(GameCore.extendedKeys && keyCode == 51)
				return 12;
			if(keyCode == 52)
				return 1;
			if(keyCode == 53)
				return 4;
			if(keyCode == 54)
				return 0;
			if(keyCode == 56)
				return 3;
			if(keyCode == 55)
				return 9;
			if(keyCode == 57)
				return 10;
			if(gameAction == 1)
				return 2;
			if(gameAction == 2)
				return 1;
			if(gameAction == 5)
				return 0;
			if(gameAction == 6)
				return 3;
			if(gameAction == 8)
				return 4;
		}
		
		return action;
	}

    /**
     * Each pass takes at least 50 ms. If update and paint took 20 ms, the thread sleeps 30 ms; if
     * they took over 50 ms, it does not sleep. Nothing is updated until c() sets running.
     */
    @Override
    public void run() {
    	try {
    	    while (Thread.currentThread() == gameThread) {
                currentTime = System.currentTimeMillis();
                GameCore.startTimeMs = currentTime;
                
                if(running) {
	                // Runs once, on the first running pass.
	                if(!started) {
	                	GameCore.loadGameConfig();
	                    started = true;
	                    initialized = true;
	                }
	                
	                // Set from handleKey on TitleScreen. The game is reset and the loop ends,
	                // stopping this thread.
	                if(Gamelet.skipInit) {
	                	Gamelet.instance.resetGame();
	                	break;
	                }
	                
	                // Checked every pass, so the worker is started again on each frame while
	                // purchases stay queued and both services exist.
	                if(GameCore.marketBilling != null && GameCore.achievements != null && MenuScreen.billingReady && GameCore.purchases.size() > 0)
	                	GameCore.startWorker();
	
	                updateGame();
	                g();
	                
	                long elapsed = System.currentTimeMillis() - currentTime;
	                
	                if (elapsed < 50L) {
	                    synchronized(this) {
	                        Thread.sleep(50L - elapsed);
	                    }
	                }
                }
            }
    	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Soft-key commands replay a key press through c(int), so they pass the same gates as hardware
     * keys. flipSoftKeys swaps the codes: left sends keyUp and right sends keyLeft.
     */
    @Override
    public void a(javax.microedition.lcdui.h command, javax.microedition.lcdui.k displayable) {
        if (command == leftSoftKey) {
        	if (flipSoftKeys)
        		c(keyUp);
        	else
        		c(keyLeft);
        } else if (command == rightSoftKey) {
        	if (flipSoftKeys)
        		c(keyLeft);
        	else
        		c(keyUp);
        }
    }

    @Override
    protected void c(int keyCode) {
    {
        // The event is dropped while the overlay's check returns true or the screen is dimmed,
        // unless overlays are disabled. It is also dropped if InputHook consumes it.
        if ((!MenuScreen.overlayDisabled() && (javax.microedition.c.m.a(0, keyCode) || GameCore.dimmed)) || InputHook.handleKey(keyCode, true, this))
        	return;
        
        // handleKey returns nothing, so the same key still reaches the state or screen below after
        // any global action it took.
        handleKey(keyCode, true);

        if (activeState != null)
            activeState.onKeyPressed(keyCode);
        else if (currentScreen != null && currentScreen.acceptsInput())
            currentScreen.onKeyPressed(keyCode);
    }
    }

    @Override
    protected void d(int keyCode) {
        // The release path has no InputHook step, unlike the press path.
        if (!MenuScreen.overlayDisabled() && (javax.microedition.c.m.a(1, keyCode) || GameCore.dimmed))
        	return;
        
        handleKey(keyCode, false);

        if (activeState != null)
            activeState.onKeyReleased(keyCode);
        else if (currentScreen != null && currentScreen.acceptsInput())
            currentScreen.onKeyReleased(keyCode);
    }

    @Override
    protected void a(int x, int y) {
        if(ScreenConfig.scaled) {
            // Converts display coordinates to game coordinates. For example, if AppCtrl.f is 1.5,
            // x = 300 becomes 200.
            x = (int)(x / AppCtrl.f);
            y = (int)(y / AppCtrl.g_2);
        }
        // A pending message blocks presses entirely; the matching release then dismisses it.
        if ((!MenuScreen.overlayDisabled() && (javax.microedition.c.m.a(0, x, y) || GameCore.dimmed)) || GameCore.messagePending)
        	return;
        
        InputHook.handlePointer(x, y, 1);
        
        // InputHook has already seen the point; only delivery to the state or screen is skipped.
        if(GameScreen.returning)
        	return;
        
        if (activeState != null)
            activeState.onPointerPressed(x, y);
        else if (currentScreen != null && currentScreen.acceptsInput())
            currentScreen.onPointerPressed(x, y);
    }

    @Override
    protected void b(int x, int y) {
        if(ScreenConfig.scaled) {
            x = (int)(x / AppCtrl.f);
            y = (int)(y / AppCtrl.g_2);
        }
        if (!MenuScreen.overlayDisabled() && (javax.microedition.c.m.a(2, x, y) || GameCore.dimmed))
        	return;
        
        // Drags are not blocked by a pending message, unlike presses and releases.
        InputHook.handlePointer(x, y, 2);
        
        if(GameScreen.returning)
        	return;
        	
        if (activeState != null)
            activeState.onPointerDragged(x, y);
        else if (currentScreen != null && currentScreen.acceptsInput())
            currentScreen.onPointerDragged(x, y);
    }

    @Override
    protected void c(int x, int y) {
        if(ScreenConfig.scaled) {
            x = (int)(x / AppCtrl.f);
            y = (int)(y / AppCtrl.g_2);
        }
        if (!MenuScreen.overlayDisabled() && (javax.microedition.c.m.a(1, x, y) || GameCore.dimmed))
        	return;
        
    	// Dismissing the message consumes the release, so InputHook and the widgets never see it.
    	if(GameCore.messagePending) {
    		GameCore.messagePending = false;
    		GameCore.message = null;
    		return;
    	}
        
        InputHook.handlePointer(x, y, 0);
        
        if(GameScreen.returning)
        	return;
        	
        if (activeState != null)
            activeState.onPointerReleased(x, y);
        else if (currentScreen != null && currentScreen.acceptsInput())
            currentScreen.onPointerReleased(x, y);
    }

	/**
	 * Any exception from the lookup yields false.
	 */
	public static boolean hasFeature(String name) {
    	boolean flag = false;
    	try {
			flag = Gamelet.instance.isFeatureEnabled(name);
		} catch (Exception e) { }
    	
		return flag;
	}

	@Override
	protected void b() {
		GameCore.onHide();
	}

	/**
	 * The first call sets running, which lets run() start updating; firstRun keeps this from
	 * repeating.
	 */
	@Override
	public void c() {
		if(firstRun) {
			running = true;
			firstRun = false;
		}

		GameCore.onShow();
	}

    /**
     * Order per frame: overlay gate, message timeout, sound resume countdown, state update, screen
     * resume, and finally the pending screen switch.
     */
    private void updateGame() {
    	// While this returns true, the frame calls aw.a(5L) and skips every step below.
    	if(!MenuScreen.overlayDisabled() && javax.microedition.c.m.a()) {
    		javax.microedition.lcdui.aw.a(5L);
    		return;
    	}

    	// Counts frames. A timer of 40 clears the message on the 41st frame, when it falls to -1.
    	if(GameCore.messagePending && --GameCore.messageTimer < 0) {
    		GameCore.messagePending = false;
    		GameCore.message = null;
    	}
        
        // soundTimer counts frames down. At 0, music is re-enabled through applySettings with
        // settings[0] set to 0.
        if (GameCore.soundResume && !GameCore.soundReleased) {
            if (GameCore.soundTimer == 0)
            {
                if (GameCore.musicPlayer != null) {
                    SoundSystem.enabled = true;
                    GameCore.settings[0] = 0;
                    GameCore.applySettings(GameCore.soundOn, GameCore.settings[1] == 1, GameCore.settings[4], GameCore.settings[5]);
                }

                GameCore.soundResume = false;
            } else if (GameCore.soundTimer > 0) {
                GameCore.soundTimer--;
            }
        }

        Widget state = activeState;
        if (state != null) {
            state.update();
        }

        if (currentScreen != null) {
            // With no state the screen gets resume(false) every frame. With a state opened in mode
            // 1 it gets resume(true) instead.
            if (activeState == null) {
                currentScreen.resume(false);
            } else if (transitionMode == 1) {
                currentScreen.resume(true);
            }
        }

        if (currentScreen != pendingScreen) {
            if (currentScreen != null) {
                currentScreen.onHide();
            }

            // previousState is cleared first, so popState closes the state instead of restoring an
            // older one. No state outlives a screen change.
            if (activeState != null) {
                previousState = null;
                popState();
            }

            currentScreen = pendingScreen;
            if (currentScreen != null) {
                currentScreen.onShow();
            }

            // Restarting the clock keeps the time spent in onShow out of the next frame's
            // lastTimeMs.
            currentTime = System.currentTimeMillis();
            GameCore.startTimeMs = currentTime;
            lastFrameTime = currentTime;
        }
    }

    @Override
    public void a(javax.microedition.lcdui.r g) {
    	// While c.m.c() returns true, game painting is skipped, but the overlay below is still
    	// drawn last, on top.
    	if(!javax.microedition.c.m.c()) {
	    	if(AppCtrl.d)
	            paintTransition(g);
	        else
	        	paintGame(g);
    	}
    	
    	if(!MenuScreen.overlayDisabled())
    		javax.microedition.c.m.a(g);
	}

	public void paintGame(javax.microedition.lcdui.r g) {
        currentGraphics = g;
        if(GameCore.getDisplay() == null)
        	GameCore.setDisplay(currentGraphics);
        
        // For example, a currentTime of 1050 after 1000 gives 50. Two paints in one loop pass give
        // 0.
        GameCore.lastTimeMs = currentTime - lastFrameTime;
        lastFrameTime = currentTime;

        if (currentScreen != null && !stateChanging) {
	        // The first paint after a change renders the screen once with GameCore.initScreen() in
	        // effect, then restores the display. With feature76 set, g.e(128, 0, 0, 0) is applied
	        // over it. stateChanging then freezes this image until popState.
	        if (stateChangePending) {
	        	stateChangePending = false;
	        	stateChanging = true;
	        	javax.microedition.lcdui.r lastDisplay = GameCore.getDisplay();
				GameCore.initScreen();
	            currentScreen.paint();
	            if(GameCore.feature76)
					g.e(128, 0, 0, 0);
	            
	            GameCore.setDisplay(lastDisplay);
	        } else
	        	currentScreen.paint();
	        
        }

		if(stateChanging)
			GameCore.drawBackBuffer();
        if(GameCore.feature76) {
			// Example from switchState: 255 steps by 25 to 105, then 80 clamps up to 85.
			if(fadeLevel != fadeTarget) {
				if(fadeLevel > fadeTarget) {
					fadeLevel -= fadeStep;
					if(fadeLevel <= fadeTarget)
						fadeLevel = fadeTarget;
					if(fadeLevel < 0)
						fadeLevel = 0;
				} else {
					fadeLevel += fadeStep;
					if(fadeLevel >= fadeTarget)
						fadeLevel = fadeTarget;
					if(fadeLevel > 255)
						fadeLevel = 255;
				}
			}
			// At 85, g.e receives 170. At 255 nothing is drawn.
			if(fadeLevel != 255)
				g.e(255 - fadeLevel, 0, 0, 0);
        }
        
        // The state and then the message box are drawn after the fade, so the fade does not cover
        // them.
        if (activeState != null) {
        	activeState.paintOverlay();
        }
    		
        if(GameCore.messagePending) {        
			drawMessageBox(currentGraphics);
        }
	}

	/**
	 * Unlike paintGame, the screen is painted every frame whatever stateChanging says, and the
	 * fade moves by 1 a paint on the 0 to 15 scale.
	 */
	public void paintTransition(javax.microedition.lcdui.r g) {
		currentGraphics = g;
		if(GameCore.getDisplay() == null)
        	GameCore.setDisplay(this.currentGraphics);
        
        GameCore.lastTimeMs = currentTime - lastFrameTime;
        lastFrameTime = currentTime;
		
		if(currentScreen != null) {        	
            javax.microedition.lcdui.r lastDisplay = GameCore.getDisplay();
        	currentScreen.paint();		
			GameCore.setDisplay(lastDisplay);
        }
		
		// onDisplayChanged is called every frame while GameCore.overlayVisible is set.
		if(GameCore.overlayVisible)
			GameCore.onDisplayChanged(currentGraphics);
		
        if(GameCore.feature76) {
			if(fadeLevel != fadeTarget) {
				if(fadeLevel > fadeTarget) {
					fadeLevel--;
					if(fadeLevel <= fadeTarget)
						fadeLevel = fadeTarget;
					if(fadeLevel < 0)
						fadeLevel = 0;
				} else {
					fadeLevel++;
					if(fadeLevel >= fadeTarget)
						fadeLevel = fadeTarget;
					if(fadeLevel > 15)
						fadeLevel = 15;
				}
			}
				
			// g.f() is called 15 - fadeLevel times, so a level of 3 gives 12 calls. Levels 0 and
			// 15 give none.
			if(fadeLevel != 0)
				for(int i = 15 - fadeLevel; i > 0; i--)
					g.f();
        }
		
        if(activeState != null) {
        	activeState.paintOverlay();
        }

        if(GameCore.messagePending) {
			drawMessageBox(currentGraphics);
		}
	}

	/**
	 * Returns 1 for PlayScreen and 2 for StageScreen, but only with no state open; otherwise 0.
	 * handleKey uses it to catch codes 1048560 and 1048561 before the per-screen handling.
	 */
	public static int getStateKind() {
		if (MainCanvas.currentScreen instanceof PlayScreen
				&& activeState == null)
			return 1;
		if (MainCanvas.currentScreen instanceof StageScreen
				&& activeState == null)
			return 2;
		return 0;
	}
	
	public static boolean isMenuState() {
		if(MainCanvas.currentScreen instanceof MenuScreen)
			return true;
		
		return false;
	}

	/**
	 * Called from the key press and release paths before the state or screen gets the key. Most
	 * actions fire on release, and the press is swallowed.
	 */
	public static void handleKey(int keyCode, boolean isPress) {
		// Ignore keys until the game has started or while input is blocked
	      if (GameCore.paused || GameCore.quitting || !started || GameCore.loading || MenuScreen.locked) {
	          return;
	       }
	   
		// Dismissing an open dialog takes priority over every other use of this code.
		if(keyCode == 1048560 && MenuScreen.hasDialog() && MenuScreen.dialog.isShowing())
		{
			MenuScreen.dialog.dismiss();
			return;
		}
			
		int stateKind = getStateKind();
		
		// Both codes act only on release. StageScreen saves progress and opens menuScreen on tab
		// 2. PlayScreen saves progress if not yet saved, then opens the pause menu for gameMode 0,
		// 2 or any other mode.
		if(stateKind > 0 && (keyCode == 1048561 || keyCode == 1048560)) {
			if(!isPress)
			{
				if(stateKind == 2) {
					GameCore.saveProgress();
					GameCore.menuScreen.requestedTab = 2;
					MainCanvas.setScreen(GameCore.menuScreen);					
					return;
				}
				
				if(!GameCore.progressSaved) {
					GameCore.saveProgress();
				}
				if(GameCore.gameMode == 0) {
					GameCore.normalGame.view.showPauseMenu();
				} else if(GameCore.gameMode == 2) {
					GameCore.challengeGame.view.showPauseMenu();
				} else {
					GameCore.freeGame.showPauseMenu();
				}
			}
			return;
		}
		if (keyCode == 1048560) {
			// With no state, the press and release are forwarded to Gamelet.game at a point 2 px
			// in from the bottom-right corner. With a state, kinds 3 and 4 stay open.
			if ((MainCanvas.currentScreen instanceof GameScreen)) {
				if (activeState == null) {
					if (isPress)
						Gamelet.game.a(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					else {
						Gamelet.game.c(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					}
					return;
				}
				if (isPress) {
					return;
				}
				if ((activeState.kind != 3)
						&& (activeState.kind != 4)) {
					MainCanvas.popState();
					GameScreen.redraw = true;
				}
				return;
			} else if ((MainCanvas.currentScreen instanceof StageScreen)) {
				if (isPress) {
					return;
				}
				if (activeState == null) {
					return;
				}
				if (activeState.kind == 0) {
					AppBootstrap.setScreenLock(false, 0xffffffff, 0xffffffff);
					GameCore.resumeGame();
				}
				MainCanvas.popState();
				return;
			} else if ((MainCanvas.currentScreen instanceof OptionsScreen)) {
				if (activeState == null) {
					if (isPress)
						Gamelet.game.a(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					else {
						Gamelet.game.c(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					}
					return;
				}
				if (isPress) {
					return;
				}
				if (activeState.kind == 8) {
					return;
				}
				MainCanvas.popState();
				return;
			} else if ((MainCanvas.currentScreen instanceof HelpScreen)) {
				if (activeState == null) {
					if (isPress)
						Gamelet.game.a(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					else {
						Gamelet.game.c(MainCanvas.screenWidth - 2,
								MainCanvas.screenHeight - 2);
					}
					return;
				}
				if (isPress) {
					return;
				}
				if (activeState.kind == 11) {
					return;
				}
				MainCanvas.popState();
				return;
			} else if ((MainCanvas.currentScreen instanceof PlayScreen)) {
				if (isPress) {
					return;
				}
				if (activeState == null) {
					return;
				}
				if (activeState.kind == 10) {
					return;
				}
				if (activeState.kind == 9) {
					return;
				}
				if (activeState.kind == 2) {
					return;
				}
				if (activeState.kind == 0) {
					AppBootstrap.setScreenLock(false, 0xffffffff, 0xffffffff);
					GameCore.resumeGame();
				}
				MainCanvas.popState();
				return;
			}
		}
		// This chain sits outside the keyCode check above. On ScoreScreen, StoreScreen and
		// TitleScreen it handles only codes 1048560 and 1048561; any other key returns here.
		if (keyCode != 1048560 && keyCode != 1048561)
			return;
		// Kind 0 stays open here, unlike on PlayScreen, where kind 0 resumes the game and closes.
		if ((MainCanvas.currentScreen instanceof ScoreScreen)) {
			if (activeState == null) {
				if (isPress)
					Gamelet.game.a(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				else {
					Gamelet.game.c(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				}
				return;
			}
			if (isPress) {
				return;
			}
			if (activeState.kind == 0) {
				return;
			}
			MainCanvas.popState();
		} else if ((MainCanvas.currentScreen instanceof StoreScreen)) {
			if (activeState == null) {
				if (isPress)
					Gamelet.game.a(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				else {
					Gamelet.game.c(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				}
				return;
			}
			if (isPress) {
				return;
			}
			// Cleared before the pop for every kind of state.
			StoreScreen.dialogOpen = false;
			MainCanvas.popState();
		} else if ((MainCanvas.currentScreen instanceof TitleScreen)) {
			if (activeState == null) {
				if (isPress)
					Gamelet.game.a(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				else {
					Gamelet.game.c(MainCanvas.screenWidth - 2,
							MainCanvas.screenHeight - 2);
				}
				return;
			}
			// Kind 1 sets skipInit, which makes the next loop pass reset the game and stop the
			// thread. 1048561, or a press, falls to the else branch.
			if ((keyCode == 1048560) && 
					(!isPress) && (activeState.kind == 1)) {
				Gamelet.skipInit = true;
			} else {
				if ((keyCode == 1048560) && 
						(!isPress) && (activeState.kind == 10)) {
					// Through setState, the kind-10 state becomes previousState, so a later pop of
					// this kind-1 state returns to it.
					MainCanvas
							.setState(new Widget(
									(TitleScreen) MainCanvas.currentScreen,
									MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight / 3, Texts
											.get("T3"), Texts
											.get("T13"),
									new int[] { 14, 15, }, 1));
					return;
				}
				if (isPress) {
					return;
				}
				if ((activeState.kind == 2)
						|| (activeState.kind == 3)
						|| (activeState.kind == 11)) {
					return;
				}
				MainCanvas.popState();
				return;
			}
		}
	}

	/**
	 * Also true when the matching state lies one level beneath the active one.
	 */
	public static boolean isStateId(int id) {
		if(activeState != null && activeState.kind == id)
			return true;
		if(previousState != null && previousState.kind == id)
			return true;
		return false;
	}

	public static void drawMessageBox(javax.microedition.lcdui.r g) {
        if(GameCore.message != null) {
		    try {
                    // On a 480x320 screen: width 360 and x = (480 - 360) >> 1 = 60, since
                    // subtraction binds before the shift. With 3 wrapped lines and a 20 px line
                    // height, height is 100 and y is 110.
                    int width = (MainCanvas.screenWidth >> 2) * 3;
                    int totalLines = TextRenderer.measureWrappedText(GameCore.message, 4, 0, 0x3e8, 17, width - 20, 0);
                    int lineHeight = GameCore.smallElementPaints[4].getHeight() + GameCore.smallElementPaints[4].lineSpacing;
                    int height = lineHeight * (2 + totalLines);
                    int x = MainCanvas.screenWidth - width >> 1;
                    int y = MainCanvas.screenHeight - height >> 1;
                    // Scaled mode puts a 0x5b4307 rectangle 2 px larger behind the 0xecb158 one.
                    // Otherwise the 0x5b4307 call comes second with the same bounds.
                    if(ScreenConfig.scaled) {
                        g.a(0x5b4307);
                        g.b(x - 2, y - 2, width + 4, height + 4, 20, 20);
                        g.a(0xecb158);
                        g.b(x, y, width, height, 20, 20);
                    } else {
                        g.a(0xecb158);
                        g.b(x, y, width, height, 20, 20);
                        g.a(0x5b4307);
                        g.a(x, y, width, height, 20, 20);
                    }

                    // The text is centred vertically. With the numbers above, y moves by (100 -
                    // 60) >> 1 = 20, leaving one line of margin above and below.
                    y += height - totalLines * lineHeight >> 1;
                    TextRenderer.drawWrappedText(GameCore.message, 4,
                                    x + (width >> 1),
                                    y, 17, width - 20, 0);
		        				   
		    } catch(Exception _ex) { }
        }
    }

	public static void setDisplayListener(javax.microedition.lcdui.k displayable) {
		javax.microedition.lcdui.j.a(Gamelet.instance).a(displayable);
	}

	/**
	 * Kind 4 is also one of the kinds that code 1048560 will not pop on GameScreen.
	 */
	public static boolean isInGameplay() {
		if(currentScreen instanceof GameScreen && activeState != null && activeState.kind == 4)
			return true;
		return false;
	}

}
