/*
 * Base for game screens shown through AppCtrl.view. It takes its size from the view when it is
 * built and again on each activation, resizing if needed and then calling onLayout; deactivation
 * calls onHideComplete. The input and lifecycle hooks are empty for subclasses to override, and
 * mapKey turns Android D-pad key codes into game key numbers.
 */
package com.jalrorel.game.montezuma2;

public abstract class GameScreen extends GameScreen2 {
    public static Object midletNameKey = "MIDlet-Name";

    // Android D-pad key codes and the game keys they map to
    private final int[][] keyCodeMap = {
            {19, 1},
            {20, 6},
            {21, 2},
            {22, 5},
            {23, 8}};

    protected GameScreen() {
        // The canvas is sized first, so the width and height read next reflect that call.
        AppCtrl.view.setCanvasSize(-1, -1);
        this.width = AppCtrl.view.width;
        this.height = AppCtrl.view.height;
    }

    /**
     * J2ME setFullScreenMode. The view always fills the Activity, which has no title bar, so the
     * Canvas is full screen in either mode.
     */
    public void dispatchLifecycle(boolean fullScreen) {
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    /**
     * Returns 0 for a code that is not in the table; for example, 21 (D-pad left) gives 2.
     */
    public int mapKey(int keyCode) {
        int returnCode = 0;
        for (int i = 0; i < keyCodeMap.length; ++i) {
            if (keyCodeMap[i][0] == keyCode) {
                returnCode = keyCodeMap[i][1];
                break;
            }
        }
        return returnCode;
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    public final void show() {
        if (AppCtrl.view != null) {
            AppCtrl.view.setScreen(this);
        }
    }

    public void onVisibilityChanged(boolean isShow) {
    }

    protected void onLayout() {
    }

    protected abstract void paint(AbstractGraphics g);

    // called when the screen is deactivated
    protected void onHideComplete() {
    }

    @Override
    public int getWidth() {
        // On large screens the stored AppCtrl screen size takes the place of the view size.
        return AppCtrl.largeScreen ? AppCtrl.screenWidth : width;
    }

    @Override
    public int getHeight() {
        return AppCtrl.largeScreen ? AppCtrl.screenHeight : height;
    }

    @Override
    protected void onActivate() {
        // setSize runs only when the view size has changed, but onLayout runs on every activation.
        if (this.width != AppCtrl.view.width || this.height != AppCtrl.view.height) {
            this.width = AppCtrl.view.width;
            this.height = AppCtrl.view.height;
            setSize(this.width, this.height);
        }
        onLayout();
    }

    @Override
    protected void onDeactivate() {
        onHideComplete();
    }
}
