/*
 * Overlay window that is also a Thread. Types 1, 2, 3 and 6 run a modal loop on a screen, closing
 * type 5 ends blocking mode, type 7 counts as a running animation and type 8 draws an image and
 * forwards presses. run swaps the window's screen in under DefaultGui.lock, polls every 20 ms
 * until close sets closed, hands result to onClose, then waits until this window is active again
 * before restoring the previous screen and active window, so nested windows unwind newest first. A
 * position given to setPosition only shows after applyPosition copies it into bounds.
 */
package com.jalrorel.game.montezuma2;

final class Window extends Thread implements CommandListener, Renderable {
    final DefaultGui owner;
    private boolean finished = false;
    /**
     * volatile because close runs on another thread than the run loop that reads it.
     */
    private volatile boolean closed = false;
    /**
     * Set by DefaultGui.contains and cleared by the run loop after checkInputs.
     */
    boolean redraw = false;
    private Object result = null;
    int type = 0;
    private GameScreen2 screen = null;
    private Command[] inputs = null;
    private Object data = null;
    private ObjectListener onClose = null;
    private ObjectListener onInput = null;
    /**
     * Applied x, y and anchor used for drawing and hit tests; pendingBounds holds setPosition's
     * values until applyPosition copies them, and both are guarded by the lock on bounds.
     */
    private final int[] bounds = new int[3];
    private final int[] pendingBounds = new int[3];

    public Window(DefaultGui metagui, int type, GameScreen2 screen, Command[] inputs, Object content, ObjectListener onClose, ObjectListener onInput) {
        this.owner = metagui;
        if (GameConfig.debugMode) {
            Utils.logMessage("Window(" + type + ", " + screen + ", " + inputs + ", " + content + ", " + onClose + ")", false);
        }
        // On failure type stays 0 and screen stays null, so run returns at once and paint draws
        // nothing.
        if ((metagui.context == null) || ((type != 5) && (type != 7) && (type != 8) && (screen == null))) {
            if (GameConfig.debugMode) {
                Utils.logMessage("Window(" + metagui.context + ", " + type + ", " + screen + ", " + onClose + ") create error!", true);
            }
        } else {
            this.type = type;
            this.screen = screen;
            if (screen != null) {
                screen.setListener(this);
            }
            this.inputs = inputs;
            this.data = content;
            this.onClose = onClose;
            this.onInput = onInput;
        }
        // This tests the stored type, so only a successfully created type-7 window raises
        // animationCount.
        if (this.type == 7) {
            DefaultGui.animationCount++;
        }
    }

    public boolean handlePointerPress(int action, int x, int y) {
        switch (this.type) {
            case 8:
                AsyncImage img = (AsyncImage) this.data;
                if ((this.onInput != null) && (img != null) && (img.isLoaded()) && (img.getImageData() != null)) {
                    synchronized (this.bounds) {
                        // Edges count as inside, and bounds[0], bounds[1] are treated as the
                        // top-left corner whatever anchor is stored.
                        if ((x < this.bounds[0]) || (y < this.bounds[1]) || (x > this.bounds[0] + img.getWidth()) || (y > img.getHeight() + this.bounds[1])) {
                            break;
                        }
                        // Report the press relative to the image origin
                        this.onInput.accept(new int[]{
                            x - this.bounds[0], y - this.bounds[1]
                        });
                    }
                }
                break;
        }
        // Returns false even after reporting a press, so DefaultGui goes on asking the older
        // windows.
        return false;
    }

    public boolean handleKey(int action, int mappedKey) {
        return false;
    }

    public void paint(AbstractGraphics _g) {
        switch (this.type) {
            case 8:
                try {
                    AsyncImage img = (AsyncImage) this.data;
                    if ((img != null) && (img.isLoaded()) && (img.getImageData() != null)) {
                        synchronized (this.bounds) {
                            // Draws at the applied bounds with the stored anchor, not at the
                            // pending ones.
                            _g.drawImage(img.getImageData(), this.bounds[0], this.bounds[1], this.bounds[2]);
                        }
                    }
                }
                catch (Exception _e) {
                    _e.printStackTrace();
                }
        }
    }

    @Override
    public void onCommand(Command command, GameScreen2 screen) {
        try {
            switch (this.type) {
                case 1:
                    // The result is the priority minus one, so priority 3 gives 2.
                    this.result = new Integer(command.getPriority() - 1);
                    close();
                    break;
                case 2:
                    // A type-3 command closes a list window without setting a result; otherwise a
                    // single selection gives an Integer index and no selection gives the array of
                    // checked states.
                    if (command.getCommandType() != 3) {
                        ChoiceGroup _list = (ChoiceGroup) this.data;
                        if (_list != null) {
                            int _index = _list.getSelectedIndex();
                            if (_index > -1) {
                                this.result = new Integer(_index);
                            } else {
                                boolean[] _states = new boolean[_list.getCount()];
                                _list.getCheckedStates(_states);
                                this.result = _states;
                            }
                        }
                    }
                    close();
                    break;
                case 3:
                    close();
                    break;
                case 6:
                    // A type-6 window returns its content unchanged as the result.
                    this.result = this.data;
                    close();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Setting closed lets run leave its loop; types 5, 7 and 8 run their callbacks here, while
        // types 1, 2, 3 and 6 report through the onClose call in run.
        this.closed = true;
        if (this.type == 5) {
            DefaultGui.blockingMode = -1;
            if (DefaultGui.exitListener != null) {
                DefaultGui.exitListener.accept(null);
            }
            DefaultGui.exitListener = null;
            DefaultGui.clickListener = null;
        } else if (this.type == 7) {
            // Balances the increment made by the constructor for type 7.
            DefaultGui.animationCount--;
            if (this.onClose != null) {
                this.onClose.accept(null);
            }
        } else if (this.type == 8) {
            // Taking a type-8 window out of DefaultGui's list stops it being painted and asked
            // about presses.
            this.owner.removeWindow(this);
            if (this.onClose != null) {
                this.onClose.accept(null);
            }
        }
    }

    @Override
    public void applyPosition() {
        synchronized (this.bounds) {
            for (int _i = 0; _i < this.bounds.length; _i++) {
                this.bounds[_i] = this.pendingBounds[_i];
            }
        }
    }

    @Override
    public void setPosition(int x, int y, int anchor) {
        synchronized (this.bounds) {
            this.pendingBounds[0] = x;
            this.pendingBounds[1] = y;
            this.pendingBounds[2] = anchor;
        }
    }

    @Override
    public int getX() {
        // getX and getY report the pending position, which can differ from the drawn one until
        // applyPosition runs.
        return this.pendingBounds[0];
    }

    @Override
    public int getY() {
        return this.pendingBounds[1];
    }

    @Override
    public synchronized void run() {
        // finished makes run one-shot, and a window without a screen returns at once.
        if ((!this.finished) && (this.screen != null)) {
            this.finished = true;
            PlatformServices _p = PlatformServices.getInstance(this.owner.context);

            GameScreen2 _prev;
            Window _window;
            synchronized (DefaultGui.lock) {
                _prev = _p.getCurrentScreen();
                _window = DefaultGui.activeWindow;
                _p.setCurrentScreen(this.screen);
                DefaultGui.activeWindow = this;
                // The old screen and active window are saved so they can be put back once this
                // window closes.
                Thread.yield();
            }
            while (!this.closed)
            {
                if (this.redraw) {
                    checkInputs();
                    this.redraw = false;
                }
                Utils.sleepMillis(20L);
            }
            if (this.onClose != null) {
                // result is still null when the window closed without a choice being set.
                this.onClose.accept(this.result);
            }
            // Restore the previous screen once this window is on top again
            while (true) {
                synchronized (DefaultGui.lock) {
                    // While a newer window is active this one waits; when that window closes it
                    // makes this one active again, and only then is _prev restored.
                    if (DefaultGui.activeWindow == this) {
                        _p.setCurrentScreen(_prev);
                        DefaultGui.activeWindow = _window;
                        break;
                    }
                }
                Utils.sleepMillis(15L);
            }
        }
    }

    private void checkInputs() {
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 6:
                if (this.inputs == null) {
                    break;
                }
                for (int _i = 0; _i < this.inputs.length; _i++) {
                    if (this.inputs[_i] != null) {
                        // Any type-3 command among the inputs closes the window: for type 1 the
                        // result is its index, so the third input gives 2, and other types get
                        // null.
                        if (this.inputs[_i].getCommandType() == 3) {
                            if (this.type == 1) {
                                this.result = new Integer(_i);
                            } else {
                                this.result = null;
                            }
                            close();
                        }
                    }
                }
        }
    }
}
