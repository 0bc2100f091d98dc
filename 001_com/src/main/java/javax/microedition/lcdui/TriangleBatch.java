/*
 * Queues solid-colour triangles in 16.16 fixed point and draws a contiguous range of them with one
 * GL call. Each triangle takes 12 ints in both arrays. The vertex array holds three vertices at a
 * 4-int stride with x,y in the first two slots, and the colour array repeats one RGBA for all
 * three.
 */
package javax.microedition.lcdui;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

final class TriangleBatch {

    private final int[] verts = new int[1200];
    private final int[] colors = new int[1200];
    private final IntBuffer vertBuffer = AppUtils.allocateIntBuffer(1200);
    private final IntBuffer colorBuffer = AppUtils.allocateIntBuffer(1200);

    private int count = 0;
    private int startIndex = 0;

    public final void clear() {
        reset();
    }

    /**
     * Returns the triangle's offset for draw. Colour channels 0-255 become (c<<16)/255, so 255 is
     * 65536 and 51 is 13107.
     */
    public final int addTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int r, int g, int b, int a) {
        startIndex = count;

        verts[count + 0] = x1 << 16;
        verts[count + 1] = y1 << 16;
        verts[count + 4] = x2 << 16;
        verts[count + 5] = y2 << 16;
        verts[count + 8] = x3 << 16;
        verts[count + 9] = y3 << 16;

        int fr = (r << 16) / 255;
        int fg = (g << 16) / 255;
        int fb = (b << 16) / 255;
        int fa = (a << 16) / 255;

        colors[count + 0] = fr;
        colors[count + 1] = fg;
        colors[count + 2] = fb;
        colors[count + 3] = fa;
        colors[count + 4] = fr;
        colors[count + 5] = fg;
        colors[count + 6] = fb;
        colors[count + 7] = fa;
        colors[count + 8] = fr;
        colors[count + 9] = fg;
        colors[count + 10] = fb;
        colors[count + 11] = fa;

        count += 12;
        return startIndex;
    }

    /**
     * offset must come from addTriangle, with triCount triangles following contiguously. The
     * 16-byte stride skips the unwritten vertex slots. Two GL capabilities are disabled for the
     * draw and enabled again after it.
     */
    public final void draw(GL11 gl, int offset, int triCount) {
        ((Buffer) vertBuffer).position(0);
        vertBuffer.put(verts, offset, triCount * 12);
        ((Buffer) vertBuffer).position(0);

        ((Buffer) colorBuffer).position(0);
        colorBuffer.put(colors, offset, triCount * 12);
        ((Buffer) colorBuffer).position(0);

        gl.glEnableClientState(32884);
        gl.glEnableClientState(32886);
        gl.glDisable(3553);
        gl.glDisable(3042);

        gl.glVertexPointer(2, 5132, 16, vertBuffer);
        gl.glColorPointer(4, 5132, 0, colorBuffer);
        gl.glDrawArrays(4, 0, triCount * 3);

        gl.glEnable(3042);
        gl.glEnable(3553);

        gl.glDisableClientState(32884);
        gl.glDisableClientState(32886);
    }

    public final void reset() {
        count = 0;
    }

    /**
     * True only when all 100 triangle slots (1200 ints) are used, since count is always a multiple
     * of 12.
     */
    public final boolean isFull() {
        return count > 1188;
    }
}
