/*
 * Collects 2D draw calls into four batchers (textured quads, indexed textured quads, colored
 * triangles and colored rectangles) and records each accepted call as a command holding its type,
 * texture and index inside its batcher. flush replays the commands in order, drawing each run of
 * adjacent commands that share a type, and for textured types a texture, in one batcher call. A
 * batcher or the command list filling up triggers a flush and reset before the next add. A
 * triangle or rectangle that sticks out of a clip narrower than the view is isolated: earlier
 * commands are flushed first, and the primitive is flushed alone afterwards with scissor testing
 * turned off.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL11;

final class RenderBuffer {
    private final SpriteBatcher spriteBatch;
    private final TriangleBatcher triangleBatch;
    private final LineBatcher lineBatch;
    private final IndexedBatcher indexedBatch;
    // each command: [0] batch type, [1] texture id, [2] index inside its batch
    private final int[][] commands;
    private int commandCount;
    private GL11 gl;
    private final Rect dirtyRect;
    private final Rect clipRect;
    private int lastIndex;
    private int lastValue;
    private int lastType;
    private int lastTexture;
    private int runLength;
    private int runStart;
    private boolean needsClip;
    
    RenderBuffer() {
        this.spriteBatch = new SpriteBatcher();
        this.triangleBatch = new TriangleBatcher();
        this.lineBatch = new LineBatcher();
        this.indexedBatch = new IndexedBatcher();
        // Holds at most 2500 commands; flushIfFull flushes before that bound is reached.
        this.commands = new int[2500][11];
        this.commandCount = 0;
        this.gl = null;
        this.dirtyRect = new Rect();
        this.clipRect = new Rect();
        this.lastIndex = 0;
        this.lastValue = 0;
        this.lastType = 0;
        this.lastTexture = 0;
        this.runLength = 0;
        this.runStart = 0;
        this.needsClip = false;
    }
    
    /**
     * Must be called before any flush that has commands, since flush uses gl. Resetting the
     * batchers here drops anything queued against an earlier GL context.
     */
    public final void init(final GL11 gl) {
        if (GameConfig.debugMode) {
            Utils.logMessage("[GL] init RenderBuffer", false);
        }
        System.gc();
        Utils.sleepMillis(10L);
        this.gl = gl;
        this.spriteBatch.reset();
        this.triangleBatch.reset();
        this.lineBatch.reset();
        this.indexedBatch.reset();
    }
    
    public final void addQuad(final GlTextureImage glTextureImage, final int srcX, final int srcY, final int width, final int height, final int transform, final int destX, final int destY, final int anchor) {
        // Flushing before the add guarantees room in both the command list and the batcher for the
        // new entry.
        this.flushIfFull();
        this.lastIndex = this.spriteBatch.addQuad(glTextureImage, srcX, srcY, width, height, transform, destX, destY, anchor);
        // A negative index means the batcher rejected the quad, so no command is recorded.
        if (this.lastIndex >= 0) {
            this.commands[this.commandCount][0] = 0;
            this.commands[this.commandCount][1] = glTextureImage.glTexture.textureId;
            this.commands[this.commandCount][2] = this.lastIndex;
            ++this.commandCount;
        }
    }
    
    public final void addIndexed(final GlTextureImage glTextureImage, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY, final int[] data) {
        this.flushIfFull();
        this.lastIndex = this.indexedBatch.addIndexed(glTextureImage, srcX, srcY, width, height, destX, destY, data);
        if (this.lastIndex >= 0) {
            this.commands[this.commandCount][0] = 3;
            this.commands[this.commandCount][1] = glTextureImage.glTexture.textureId;
            this.commands[this.commandCount][2] = this.lastIndex;
            ++this.commandCount;
        }
    }
    
    /**
     * Fills the rectangle, clipped to the current clip, with two triangles sharing the diagonal
     * from bottom-left to top-right. For example, 0,0,10,10 inside the clip gives
     * (0,10),(0,0),(10,0) and (0,10),(10,0),(10,10). Nothing is drawn when the rectangle lies
     * outside the clip.
     */
    public final void drawFrame(final int left, final int top, final int right, final int bottom, final int color) {
        this.clipRect.set(left, top, right, bottom);
        if (this.clipRect.intersect(GraphicsGL.clipRect)) {
            this.drawLine(this.clipRect.left, this.clipRect.bottom, this.clipRect.left, this.clipRect.top, this.clipRect.right, this.clipRect.top, color);
            this.drawLine(this.clipRect.left, this.clipRect.bottom, this.clipRect.right, this.clipRect.top, this.clipRect.right, this.clipRect.bottom, color);
        }
    }
    
    /**
     * Adds one solid triangle. Its bounding box decides visibility: a box wholly outside the clip
     * is dropped before anything is queued.
     */
    public final void drawLine(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int color) {
        this.dirtyRect.set(Math.min(x1, Math.min(x2, x3)), Math.min(y1, Math.min(y2, y3)), Math.max(x1, Math.max(x2, x3)), Math.max(y1, Math.max(y2, y3)));
        if (!Rect.intersects(GraphicsGL.clipRect, this.dirtyRect)) {
            return;
        }
        this.flushIfFull();
        this.needsClip = false;
        // Isolation is needed only when the box leaves the clip and the clip is narrower than the
        // whole view. Flushing first keeps earlier commands from being drawn with this triangle's
        // clipping.
        if (!GraphicsGL.clipRect.contains(this.dirtyRect) && !GraphicsGL.clipRect.equals(GraphicsGL.viewRect)) {
            this.needsClip = true;
            this.flushAndReset();
        }
        // Splits 0xRRGGBB into channels with alpha fixed at 255; for example, 0x336699 gives 51,
        // 102, 153. Triangle commands carry no texture slot.
        this.lastIndex = this.triangleBatch.addTriangle(x1, y1, x2, y2, x3, y3, color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 255);
        if (this.lastIndex >= 0) {
            this.commands[this.commandCount][0] = 1;
            this.commands[this.commandCount][2] = this.lastIndex;
            ++this.commandCount;
        }
        // Flushes this triangle on its own and disables scissor testing afterwards.
        if (this.needsClip) {
            this.endClip();
        }
    }
    
    public final void drawFilledRect(final int x1, final int y1, final int x2, final int y2, final int color) {
        this.dirtyRect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        if (!Rect.intersects(GraphicsGL.clipRect, this.dirtyRect)) {
            return;
        }
        this.flushIfFull();
        this.needsClip = false;
        if (!GraphicsGL.clipRect.contains(this.dirtyRect) && !GraphicsGL.clipRect.equals(GraphicsGL.viewRect)) {
            this.needsClip = true;
            this.flushAndReset();
        }
        // intersect shrinks dirtyRect to the clipped area, but addLine still receives the
        // unclipped corners.
        if (this.dirtyRect.intersect(GraphicsGL.clipRect)) {
            this.lastIndex = this.lineBatch.addLine(x1, y1, x2, y2, color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 255);
            if (this.lastIndex >= 0) {
                this.commands[this.commandCount][0] = 2;
                this.commands[this.commandCount][2] = this.lastIndex;
                ++this.commandCount;
            }
        }
        if (this.needsClip) {
            this.endClip();
        }
    }
    
    public final void flush() {
        if (this.commandCount > 0) {
            // 5888 = GL_MODELVIEW
            this.gl.glMatrixMode(5888);
            this.gl.glPushMatrix();
            this.gl.glLoadIdentity();
            this.drawAll();
            this.gl.glPopMatrix();
        }
    }
    
    /**
     * Not done by flush itself: every caller pairs flush with reset so commands are not drawn
     * twice.
     */
    public final void reset() {
        this.commandCount = 0;
        this.spriteBatch.reset();
        this.triangleBatch.reset();
        this.lineBatch.reset();
        this.indexedBatch.reset();
    }
    
    private final void flushIfFull() {
        if (this.commandCount >= 2500 || this.spriteBatch.isFull() || this.triangleBatch.isFull() || this.lineBatch.isFull() || this.indexedBatch.isFull()) {
            this.flush();
            this.reset();
        }
    }
    
    // draws consecutive commands of the same type (and texture) as one run
    private void drawAll() {
        // A run starts at the batch index of its first command and draws runLength entries from
        // there, so the indices inside a run must be consecutive. For example, sprite(tex 5, 0),
        // sprite(tex 5, 1), triangle(0), sprite(tex 5, 2) draws sprites 0–1, triangle 0, then
        // sprite 2.
        this.runLength = 0;
        this.runStart = 0;
        for (int i = 0; i < this.commandCount; ++i) {
            this.lastType = this.commands[i][0];
            if (this.lastType == 0) {
                this.lastTexture = this.commands[i][1];
                this.lastValue = this.commands[i][2];
                if (this.runLength == 0) {
                    this.runStart = this.lastValue;
                }
                ++this.runLength;
                // A run ends at the last command, at a change of type, or at a change of texture,
                // since one draw binds a single texture.
                if (i == this.commandCount - 1 || this.commands[i + 1][0] != this.lastType || this.commands[i + 1][1] != this.lastTexture) {
                    this.spriteBatch.draw(this.gl, this.lastTexture, this.runStart, this.runLength);
                    this.runLength = 0;
                }
            }
            else if (this.lastType == 3) {
                this.lastTexture = this.commands[i][1];
                this.lastValue = this.commands[i][2];
                if (this.runLength == 0) {
                    this.runStart = this.lastValue;
                }
                ++this.runLength;
                if (i == this.commandCount - 1 || this.commands[i + 1][0] != this.lastType || this.commands[i + 1][1] != this.lastTexture) {
                    this.indexedBatch.draw(this.gl, this.lastTexture, this.runStart, this.runLength);
                    this.runLength = 0;
                }
            }
            else if (this.lastType == 1) {
                this.lastValue = this.commands[i][2];
                if (this.runLength == 0) {
                    this.runStart = this.lastValue;
                }
                ++this.runLength;
                // Untextured runs break only on a type change.
                if (i == this.commandCount - 1 || this.commands[i + 1][0] != this.lastType) {
                    this.triangleBatch.drawTriangles(this.gl, this.runStart, this.runLength);
                    this.runLength = 0;
                }
            }
            else if (this.lastType == 2) {
                this.lastValue = this.commands[i][2];
                if (this.runLength == 0) {
                    this.runStart = this.lastValue;
                }
                ++this.runLength;
                if (i == this.commandCount - 1 || this.commands[i + 1][0] != this.lastType) {
                    this.lineBatch.drawLines(this.gl, this.runStart, this.runLength);
                    this.runLength = 0;
                }
            }
        }
    }
    
    private final void flushAndReset() {
        this.flush();
        this.reset();
    }
    
    /**
     * Leaves the GL state with scissor testing off after the isolated primitive.
     */
    private final void endClip() {
        this.flush();
        this.reset();
        // 3089 = GL_SCISSOR_TEST
        this.gl.glDisable(3089);
    }
}
