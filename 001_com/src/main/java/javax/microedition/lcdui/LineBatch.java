/*
 * Queues solid-colour lines in 16.16 fixed point and draws a contiguous range of them with one GL
 * call. Each line takes 8 ints in both arrays. The vertex array holds two vertices at a 4-int
 * stride, with x,y in the first two slots; the colour array repeats the same RGBA for both ends.
 */
package javax.microedition.lcdui;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

final class LineBatch {

    private final int[] verts = new int[800];
    private final int[] colors = new int[800];
    private final IntBuffer vertBuffer = AppUtils.allocateIntBuffer(800);
    private final IntBuffer colorBuffer = AppUtils.allocateIntBuffer(800);

    private int count = 0;
    private int startIndex = 0;

    public final void clear() {
        reset();
    }

    /**
     * Returns the line's offset for draw. Channels 0-255 become fixed point as (c<<16)/255, so 255
     * gives 65536 and 128 gives 32896. Slots count+2, 3, 6 and 7 of verts are not written.
     */
    public final int addLine(int x1, int y1, int x2, int y2, int r, int g, int b, int a) {
        startIndex = count;

        verts[count + 0] = x1 << 16;
        verts[count + 1] = y1 << 16;
        verts[count + 4] = x2 << 16;
        verts[count + 5] = y2 << 16;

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

        count += 8;
        return startIndex;
    }

    /**
     * offset must come from addLine, with lineCount lines following it. The 16-byte vertex stride
     * steps over the unwritten slots. Two GL capabilities are disabled for the draw and enabled
     * again after it.
     */
    public final void draw(GL11 gl, int offset, int lineCount) {
        ((Buffer) vertBuffer).position(0);
        vertBuffer.put(verts, offset, lineCount * 8);
        ((Buffer) vertBuffer).position(0);

        ((Buffer) colorBuffer).position(0);
        colorBuffer.put(colors, offset, lineCount * 8);
        ((Buffer) colorBuffer).position(0);

        gl.glEnableClientState(32884);
        gl.glEnableClientState(32886);
        gl.glDisable(3553);
        gl.glDisable(3042);

        gl.glVertexPointer(2, 5132, 16, vertBuffer);
        gl.glColorPointer(4, 5132, 0, colorBuffer);
        gl.glDrawArrays(1, 0, lineCount * 2);

        gl.glEnable(3042);
        gl.glEnable(3553);

        gl.glDisableClientState(32884);
        gl.glDisableClientState(32886);
    }

    public final void reset() {
        count = 0;
    }

    /**
     * True only when all 100 line slots (800 ints) are used.
     */
    public final boolean isFull() {
        return count > 792;
    }
}
