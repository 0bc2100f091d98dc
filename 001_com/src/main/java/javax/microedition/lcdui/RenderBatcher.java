/*
 * Records draw requests as a command list and hands their geometry to four batches: image quads,
 * meshes, triangles and lines. Each command keeps its batch type, texture id and offset in that
 * batch. flush replays the commands in order, merging neighbours of the same type (and same
 * texture, for image and mesh) into one GL draw. When the list or a batch is full, or a shape sits
 * only partly inside a clip that differs from the viewport, pending work is flushed and cleared
 * first. init must run before any flush, as it supplies the GL11 used for drawing.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.midlet.ResourceConfig;

final class RenderBatcher {

    /**
     * Type codes in commands: 0 uses imageBatch, 3 meshBatch, 1 triangleBatch, 2 lineBatch.
     */
    private final ImageQuadBatch imageBatch = new ImageQuadBatch();
    private final TriangleBatch triangleBatch = new TriangleBatch();
    private final LineBatch lineBatch = new LineBatch();
    private final TexQuadBatch meshBatch = new TexQuadBatch();

    // Each command: [0] batch type, [1] texture id, [2] start offset in that batch
    private final int[][] commands = new int[2500][11];
    /**
     * Number of valid rows in commands, at most 2500.
     */
    private int commandCount = 0;
    private GL11 gl = null;
    private final Rect tmpRect = new Rect();
    private final Rect clipRect = new Rect();

    private int lastIndex = 0;
    private int batchOffset = 0;
    private int cmdType = 0;
    private int cmdTexture = 0;
    private int runLength = 0;
    private int runStart = 0;
    private boolean clipping = false;

    RenderBatcher() {
    }

    /**
     * Runs a garbage collection and a 10 ms pause, then stores the GL11 that flush uses and
     * empties the four batches; commandCount is left unchanged.
     */
    public final void init(GL11 gl) {
        if (ResourceConfig.debugMode) {
            AppUtils.logMessage("[GL] init RenderBuffer", false);
        }
        System.gc();
        AppUtils.sleepMillis(10L);
        this.gl = gl;
        imageBatch.clear();
        triangleBatch.clear();
        lineBatch.clear();
        meshBatch.clear();
    }

    /**
     * Capacity is checked before adding, so the add always has room; a quad cropped away (offset
     * -1) records no command.
     */
    public final void drawImage(GLImage image, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
        flushIfFull();
        lastIndex = imageBatch.addQuad(image, x, y, w, h, transform, dx, dy, anchor);
        if (lastIndex >= 0) {
            commands[commandCount][0] = 0;
            commands[commandCount][1] = image.texture.id;
            commands[commandCount][2] = lastIndex;
            commandCount++;
        }
    }

    public final void drawMesh(GLImage image, int x, int y, int rx, int ry, int refX, int refY, int[] verts) {
        flushIfFull();
        lastIndex = meshBatch.addMesh(image, x, y, rx, ry, refX, refY, verts);
        if (lastIndex >= 0) {
            commands[commandCount][0] = 3;
            commands[commandCount][1] = image.texture.id;
            commands[commandCount][2] = lastIndex;
            commandCount++;
        }
    }

    /**
     * clipRect here is a scratch rect: intersect shrinks it to GraphicsGL.clipRect, or returns
     * false with no overlap and nothing is drawn. The result is split into two triangles sharing
     * the left-bottom to right-top diagonal. Both lie inside the clip, so fillTriangle takes its
     * non-clipping path.
     */
    public final void fillQuad(int x1, int y1, int x2, int y2, int rgb) {
        clipRect.set(x1, y1, x2, y2);
        if (clipRect.intersect(GraphicsGL.clipRect)) {
            fillTriangle(clipRect.left, clipRect.bottom, clipRect.left, clipRect.top, clipRect.right, clipRect.top, rgb);
            fillTriangle(clipRect.left, clipRect.bottom, clipRect.right, clipRect.top, clipRect.right, clipRect.bottom, rgb);
        }
    }

    /**
     * The bounding box picks the path. Fully outside the clip draws nothing. Partly outside, under
     * a clip other than the whole viewport, first draws the pending commands, then draws this
     * triangle alone and disables GL capability 3089.
     */
    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int rgb) {
        tmpRect.set(Math.min(x1, Math.min(x2, x3)), Math.min(y1, Math.min(y2, y3)),
                Math.max(x1, Math.max(x2, x3)), Math.max(y1, Math.max(y2, y3)));
        if (Rect.intersects(GraphicsGL.clipRect, tmpRect)) {
            flushIfFull();
            clipping = false;
            if (!GraphicsGL.clipRect.contains(tmpRect) && !GraphicsGL.clipRect.equals(GraphicsGL.viewportRect)) {
                clipping = true;
                flushAndClear();
            }
            // rgb is read as 0xRRGGBB with alpha forced to 0xFF; 0x336699 gives r=51, g=102,
            // b=153. Triangle commands do not set the texture slot.
            lastIndex = triangleBatch.addTriangle(x1, y1, x2, y2, x3, y3, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 0xFF);
            if (lastIndex >= 0) {
                commands[commandCount][0] = 1;
                commands[commandCount][2] = lastIndex;
                commandCount++;
            }
            if (clipping) {
                flushAndUnclip();
            }
        }
    }

    public final void drawLine(int x1, int y1, int x2, int y2, int rgb) {
        tmpRect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        if (Rect.intersects(GraphicsGL.clipRect, tmpRect)) {
            flushIfFull();
            clipping = false;
            if (!GraphicsGL.clipRect.contains(tmpRect) && !GraphicsGL.clipRect.equals(GraphicsGL.viewportRect)) {
                clipping = true;
                flushAndClear();
            }
            // This intersect only tests overlap and shrinks tmpRect; the line is queued with its
            // original endpoints.
            if (tmpRect.intersect(GraphicsGL.clipRect)) {
                lastIndex = lineBatch.addLine(x1, y1, x2, y2, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 0xFF);
                if (lastIndex >= 0) {
                    commands[commandCount][0] = 2;
                    commands[commandCount][2] = lastIndex;
                    commandCount++;
                }
            }
            if (clipping) {
                flushAndUnclip();
            }
        }
    }

    /**
     * Draws with an identity matrix on the selected matrix stack and restores the previous matrix
     * afterwards. It does not empty the lists, so callers pair it with clear.
     */
    public final void flush() {
        if (commandCount > 0) {
            gl.glMatrixMode(5888);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            drawBatches();
            gl.glPopMatrix();
        }
    }

    public final void clear() {
        commandCount = 0;
        imageBatch.clear();
        triangleBatch.clear();
        lineBatch.clear();
        meshBatch.clear();
    }

    /**
     * Called before every add: 2500 commands, or any batch at capacity, forces a draw and a reset.
     */
    private final void flushIfFull() {
        if (commandCount >= 2500 || imageBatch.isFull() || triangleBatch.isFull() || lineBatch.isFull() || meshBatch.isFull()) {
            flush();
            clear();
        }
    }

    // Draws consecutive commands of the same type (and texture) in one call
    private void drawBatches() {
        // A run ends at the last command, at a type change, or (for image and mesh) at a texture
        // change. Each batch appends in order, so one type's consecutive commands point at
        // consecutive slots. Example: image tex 7 at 0, image tex 7 at 12, image tex 9 at 24,
        // triangle at 0 yield imageBatch.draw(7, 0, 2), imageBatch.draw(9, 24, 1),
        // triangleBatch.draw(0, 1).
        runLength = 0;
        runStart = 0;

        for (int i = 0; i < commandCount; i++) {
            cmdType = commands[i][0];

            if (cmdType == 0) {
                cmdTexture = commands[i][1];
                batchOffset = commands[i][2];
                if (runLength == 0) {
                    runStart = batchOffset;
                }
                runLength++;
                if (i == commandCount - 1 || commands[i + 1][0] != cmdType || commands[i + 1][1] != cmdTexture) {
                    imageBatch.draw(gl, cmdTexture, runStart, runLength);
                    runLength = 0;
                }
            } else if (cmdType == 3) {
                cmdTexture = commands[i][1];
                batchOffset = commands[i][2];
                if (runLength == 0) {
                    runStart = batchOffset;
                }
                runLength++;
                if (i == commandCount - 1 || commands[i + 1][0] != cmdType || commands[i + 1][1] != cmdTexture) {
                    meshBatch.draw(gl, cmdTexture, runStart, runLength);
                    runLength = 0;
                }
            } else if (cmdType == 1) {
                batchOffset = commands[i][2];
                if (runLength == 0) {
                    runStart = batchOffset;
                }
                runLength++;
                if (i == commandCount - 1 || commands[i + 1][0] != cmdType) {
                    triangleBatch.draw(gl, runStart, runLength);
                    runLength = 0;
                }
            } else if (cmdType == 2) {
                batchOffset = commands[i][2];
                if (runLength == 0) {
                    runStart = batchOffset;
                }
                runLength++;
                if (i == commandCount - 1 || commands[i + 1][0] != cmdType) {
                    lineBatch.draw(gl, runStart, runLength);
                    runLength = 0;
                }
            }
        }
    }

    private final void flushAndClear() {
        flush();
        clear();
    }

    /**
     * Used after a shape queued under a partial clip: draws it, empties the lists and disables GL
     * capability 3089.
     */
    private final void flushAndUnclip() {
        flush();
        clear();
        gl.glDisable(3089);
    }
}
