/*
 * Queues textured shapes given as three x,y points and draws contiguous ranges of them with one
 * bound texture. addMesh stores the points as 16.16 vertices. It derives texture coordinates by
 * shifting each point by (x - refX, y - refY) and dividing by image.depth and image.flags. draw
 * copies a range into direct buffers and issues one GL draw.
 */
package javax.microedition.lcdui;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

final class TexQuadBatch {

    private final int[] texVerts = new int[30000];
    private final int[] texCoords = new int[30000];
    private final IntBuffer vertBuffer = AppUtils.allocateIntBuffer(30000);
    private final IntBuffer coordBuffer = AppUtils.allocateIntBuffer(30000);

    private int count = 0;
    private int startIndex = 0;
    private int scaleX = 0;
    private int scaleY = 0;

    public final void clear() {
        reset();
    }

    /**
     * Writes six ints into each array at count but reserves twelve per entry, the amount draw
     * reads per entry. Example: point x 20, x=50, refX=40, image.depth 64: dx=10, so the texture x
     * is (30<<16)/64 = 30720.
     */
    public final int addMesh(GLImage image, int x, int y, int rx, int ry, int refX, int refY, int[] verts) {
        startIndex = count;
        scaleX = image.depth;
        scaleY = image.flags;

        for (int i = 0; i < 6; i++) {
            texVerts[count + i] = verts[i] << 16;
        }

        int dx = x - refX;
        int dy = y - refY;

        for (int i = 0; i < 6; i += 2) {
            texCoords[count + i] = ((verts[i] + dx) << 16) / scaleX;
            texCoords[count + i + 1] = ((verts[i + 1] + dy) << 16) / scaleY;
        }

        count += 12;
        return startIndex;
    }

    public final void draw(GL11 gl, int texture, int offset, int quadCount) {
        ((Buffer) vertBuffer).position(0);
        vertBuffer.put(texVerts, offset, quadCount * 12);
        ((Buffer) vertBuffer).position(0);

        ((Buffer) coordBuffer).position(0);
        coordBuffer.put(texCoords, offset, quadCount * 12);
        ((Buffer) coordBuffer).position(0);

        gl.glEnableClientState(32884);
        gl.glEnableClientState(32888);
        gl.glVertexPointer(2, 5132, 0, vertBuffer);
        gl.glTexCoordPointer(2, 5132, 0, coordBuffer);

        GraphicsGL.bindTexture(texture);
        gl.glDrawArrays(4, 0, quadCount * 6);

        gl.glDisableClientState(32884);
        gl.glDisableClientState(32888);
    }

    public final void reset() {
        count = 0;
    }

    /**
     * True only when count reaches 30000, that is 2500 entries.
     */
    public final boolean isFull() {
        return count > 29988;
    }
}
