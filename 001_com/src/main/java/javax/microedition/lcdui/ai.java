/*
 * Runs on its own thread: after 500 ms it initialises GL through t.a on the view's surface holder,
 * then waits for b, draws e onto the view's k between t.i and t.j, and signals completion through
 * c and a notify on lock d. Clearing a ends the loop, after which t.g releases GL.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.AppCtrl;

// Render loop: waits for a paint request and draws it on the GL surface.
class ai implements Runnable {
	final MidletViewOGL f;
	public boolean a;
	public boolean b;
	public boolean c;
	public Object d;
	public d e;
	private long g;

	ai(MidletViewOGL view) {
		this.f = view;
		this.a = true;
		this.b = false;
		this.c = false;
		this.d = new Object();
		this.e = null;
		this.g = 0L;
	}

	@Override
	public void run() {
		aw.a(500L);

		try {
			t.a(this.f.getHolder(), this.f.b, this.f.c);
		} catch (Throwable ex) {
			System.out.println("!!!!! V O T");
			return;
		}

		t.q = false;

		while(this.a) {
			// While AppCtrl.t is set, drawing is skipped every 100 ms, but any pending request is
			// marked done so its waiter on d is released.
			if(AppCtrl.t) {
				try {
					Thread.sleep(100L);
				} catch (Exception ignored) {
					;
				}

				synchronized(this.d) {
					this.c = true;
					this.e = null;
					this.b = false;
					this.d.notify();
					continue;
				}
			}

			if(t.q) {
				t.g();
				t.a(this.f.getHolder(), this.f.b, this.f.c);
				t.q = false;
			}

			synchronized(this) {
				if(!this.b) {
					try {
						this.wait();
					} catch (InterruptedException ignored) {
						;
					}
				}
			}

			try {
				if(!this.a) {
					continue;
				}

				t.i();
				this.e.a(this.f.k);
				synchronized(this.d) {
					this.c = true;
					this.d.notify();
				}

				t.j();
			} finally {
				// Runs even when drawing throws, so each request is cleared and its waiter woken.
				synchronized(this.d) {
					this.e = null;
					this.b = false;
					this.c = true;
					this.d.notify();
				}
			}
		}

		t.g();
	}
}
