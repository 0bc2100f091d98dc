package com.jalrorel.game.montezuma2;

/**
  * OpenGL rendering thread runnable class
  */
class RenderThread implements Runnable
{
	public boolean running;
	public boolean ready;
	public boolean done;
	public Object lock;
	public GameScreen renderer;
	private long startTime;

	final MidletViewOGL view;

	RenderThread(MidletViewOGL view)
	{
        this.view = view;
		running = true;
		ready = false;
		done = false;
		lock = new Object();
		renderer = null;
		startTime = 0L;
	}
	
	@Override
	public void run()
	{
		Utils.sleepMillis(500L);

		try
		{
			// If GL init fails, the thread signals done and returns before the loop, so no frame
			// is ever rendered.
			GraphicsGL.init(view.getHolder(), view.canvasWidth,
					view.canvasHeight);
		} catch (Throwable t)
		{
			System.out.println("!!!!! V O T");
			synchronized (lock)
			{
				done = true;
				lock.notify();
			}
			return;
		}

		// reset context lost flag
		GraphicsGL.contextLost = false;

		while (running)
		{
			// While paused, every 100 ms it reports done and drops the renderer, so a caller
			// waiting on lock is not left blocked.
			if (AppCtrl.paused)
			{
				// sleep a while
				try
				{
					Thread.sleep(100);
				} catch (Exception e)
				{
				}

				// renderer is done since activity is paused
				synchronized (lock)
				{
					done = true;
					renderer = null;
					ready = false;
					lock.notify();
				}
				continue;

			} else if (GraphicsGL.contextLost)
			{
				// 丢失rendering context的话要重新初始化OpenGl
				GraphicsGL.release();
				GraphicsGL.init(view.getHolder(), view.canvasWidth,
						view.canvasHeight);

				GraphicsGL.contextLost = false;
			}

            // Frames are requested on this object's monitor, not on lock. A caller sets renderer
            // and ready, then notifies here.
            synchronized (RenderThread.this) {
                while (!ready && running) {
                    try {
                        // render thread is now suspend
                        wait();
                    } catch (InterruptedException ex) { /* ignore */
                    }
                }
            }

            boolean signalled = false;
            try {
                // running is checked again after the wait, so a stop request made meanwhile skips
                // the frame.
                if (running) {
					// render one frame
					GraphicsGL.beginFrame();
                    renderer.paint(view.glRenderer);
					// done is signalled before endFrame, so the invoker can go on while the frame
					// is finished.
					synchronized (lock) {
						// notify invoker we are done
						renderer = null;
						ready = false;
						done = true;
						signalled = true;
						lock.notify();
					}
					// end this render frame
					GraphicsGL.endFrame();
                }
            } finally {
                // Every pass clears renderer and ready, so each frame needs a new request.
                synchronized (lock) {
                    if (!signalled) {
					// make sure we reset all states and clean up possible
					// leftovers, in case something went wrong
					renderer = null;
					ready = false;
					done = true;
					lock.notify();  // release invoker in any case
                    }
                }
            }
		}

		// release the GL context
		GraphicsGL.release();
	}
}
