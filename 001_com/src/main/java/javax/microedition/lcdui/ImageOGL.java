/*
 * Image that also registers its bitmap as a texture record aa in the shared list t.z and caches
 * the bitmap's size when a() runs. finalize releases that record under t.z's lock and recycles the
 * bitmap; while g.a is set, a live-instance count j is logged.
 */
package javax.microedition.lcdui;

class ImageOGL extends Image {
	private static int j = 0;
	protected int e = 0;
	protected int f = 0;
	protected int g_3 = 0;
	protected int h = 0;
	protected aa i = null;

	protected ImageOGL() {
		if(javax.microedition.midlet.g.a) {
			++j;
			aw.a("[GL] new ImageOGL() (total: " + j + ")", false);
		}

	}

	@Override
	protected final void a() {
		super.a();
		// Width and height are cached only here, so getWidth and getHeight return 0 until a() has
		// run.
		this.i = new aa(0, this.b);
		this.e = this.b.getWidth();
		this.f = this.b.getHeight();
		synchronized(t.z) {
			t.z.addElement(this.i);
		}
	}

	@Override
	protected void finalize() {
		if(javax.microedition.midlet.g.a) {
			--j;
			aw.a("[GL] ImageOGL.finalize() (total: " + j + ") oglTextureID=" + (this.i == null ? "null" : String.valueOf(this.i.a)) + " name=" + this.a, false);
		}

		if(this.i != null) {
			synchronized(t.z) {
				t.c(this.i);
				t.z.removeElement(this.i);
			}
		}

		if(this.b != null) {
			try {
				this.b.recycle();
				this.b = null;
			} catch (Exception ignored) {
				;
			}
		}

	}

	@Override
	public String toString() {
		return this.i == null?"null":"\'" + this.a + "\': texID=" + this.i.a + " bitmap=" + this.i.c;
	}

	@Override
	public int getHeight() {
		return this.f;
	}

	@Override
	public int getWidth() {
		return this.e;
	}
}
