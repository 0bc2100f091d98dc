/*
 * Collects textured image quads for later drawing. addQuad places a source region at an anchored
 * destination and applies one of eight transform codes. It crops both rects to
 * GraphicsGL.clipRect, then appends six 16.16 fixed-point vertices and matching texture
 * coordinates to parallel arrays. draw copies a contiguous range of those quads into direct
 * buffers and issues one GL draw with one bound texture. The start offset that addQuad returns is
 * what callers hand back to draw, so ranges follow the order of adding; reset discards every
 * queued quad.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

final class ImageQuadBatch {

    /**
     * Corner orders for the six vertices of a quad (two triangles), with corners 0 left-bottom, 1
     * left-top, 2 right-top, 3 right-bottom. Texture coordinates are always written in the
     * idxNormal order, so a different table changes which screen corner each texture corner lands
     * on.
     */
    private static final int[] idxNormal = {0, 1, 2, 0, 2, 3};
    private static final int[] idxRot90 = {1, 2, 3, 1, 3, 0};
    private static final int[] idxRot180 = {2, 3, 0, 2, 0, 1};
    private static final int[] idxRot270 = {3, 0, 1, 3, 1, 2};

    /**
     * Forward matrices from AppUtils.createRotationMatrix. addQuad maps the source rect with one
     * of them before cropping, so source edges line up with destination edges, then maps back with
     * the inverse that the static block fills.
     */
    private static final Matrix matNone = AppUtils.createRotationMatrix(0, 0, 0);
    private static final Matrix matRot90 = AppUtils.createRotationMatrix(5, 0, 0);
    private static final Matrix matFlipX = AppUtils.createRotationMatrix(3, 0, 0);
    private static final Matrix matRot270 = AppUtils.createRotationMatrix(6, 0, 0);
    private static final Matrix invNone = new Matrix();
    private static final Matrix invRot90 = new Matrix();
    private static final Matrix invFlipX = new Matrix();
    private static final Matrix invRot270 = new Matrix();

    static {
        matNone.invert(invNone);
        matRot90.invert(invRot90);
        matFlipX.invert(invFlipX);
        matRot270.invert(invRot270);
    }

    /**
     * Scratch values for addQuad, kept as fields; each is set again before use in every call.
     */
    private int vi;
    private int ri;
    private int dstLeft;
    private int dstTop;
    private int dstRight;
    private int dstBottom;

    /**
     * Twelve ints per quad (six vertices of x,y), so each array holds 2500 quads; the IntBuffers
     * are the same size and receive copies in draw.
     */
    private final int[] texVerts = new int[30000];
    private final int[] texCoords = new int[30000];
    private final IntBuffer vertBuffer = AppUtils.allocateIntBuffer(30000);
    private final IntBuffer coordBuffer = AppUtils.allocateIntBuffer(30000);

    /**
     * Next free index in texVerts/texCoords; always a multiple of 12.
     */
    private int count = 0;
    private int[] rotIndex = null;

    private final Matrix[] matrices = new Matrix[2];
    private final int[][] corners = new int[4][2];

    private final Rect dstRect = new Rect();
    private final RectF srcRectF = new RectF();

    private int startIndex = 0;
    private int offset = 0;
    private boolean mapped = false;
    private int texWidth = 0;
    private int texHeight = 0;
    private float swapTmp = 0;
    private boolean flipped = false;

    ImageQuadBatch() {
    }

    public final void clear() {
        reset();
    }

    /**
     * Returns the new quad's offset in the arrays, or -1 when cropping leaves nothing, in which
     * case count is unchanged. x, y, w, h pick the source region in image pixels; dx, dy and
     * anchor place it. There is no bounds check here, so callers test isFull first.
     */
    public final int addQuad(GLImage image, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
        startIndex = count;
        // Texture coordinates are divided by image.depth and image.flags below, so both must be
        // non-zero.
        texWidth = image.depth;
        texHeight = image.flags;

        dstRect.set(dx, dy, dx + w, dy + h);
        srcRectF.set(x, y, x + w, y + h);
        flipped = false;

        // Codes 5, 7, 6 and 4 swap the destination's width and height; 7, 1, 4 and 2 also set
        // flipped, which mirrors the source left/right later. Example: w=32, h=16, code 5 gives a
        // 16-wide, 32-tall destination.
        switch (transform) {
            case 5:
            case 7:
                dstRect.right = dstRect.left + h;
                dstRect.bottom = dstRect.top + w;
                rotIndex = idxRot90;
                matrices[0] = matRot90;
                matrices[1] = invRot90;
                if (transform == 7) {
                    flipped = true;
                }
                break;
            case 3:
            case 1:
                rotIndex = idxRot180;
                matrices[0] = matFlipX;
                matrices[1] = invFlipX;
                if (transform == 1) {
                    flipped = true;
                }
                break;
            case 6:
            case 4:
                dstRect.right = dstRect.left + h;
                dstRect.bottom = dstRect.top + w;
                rotIndex = idxRot270;
                matrices[0] = matRot270;
                matrices[1] = invRot270;
                if (transform == 4) {
                    flipped = true;
                }
                break;
            case 2:
                rotIndex = idxNormal;
                matrices[0] = null;
                matrices[1] = null;
                flipped = true;
                break;
            case 0:
                rotIndex = idxNormal;
                matrices[0] = null;
                matrices[1] = null;
                break;
        }

        // Anchor bit 1 centres horizontally and bit 8 right-aligns; bits 2 and 32 do the same
        // vertically. Example: width 20, dx=100, bit 1 set: offset 10, so left becomes 90 and
        // right 110. With none of these bits, dx and dy stay the left and top edges.
        if ((anchor & 1) == 1) {
            offset = dstRect.width() >> 1;
            dstRect.left -= offset;
            dstRect.right -= offset;
        } else if ((anchor & 8) == 8) {
            offset = dstRect.width();
            dstRect.left -= offset;
            dstRect.right -= offset;
        }

        if ((anchor & 2) == 2) {
            offset = dstRect.height() >> 1;
            dstRect.top -= offset;
            dstRect.bottom -= offset;
        } else if ((anchor & 32) == 32) {
            offset = dstRect.height();
            dstRect.top -= offset;
            dstRect.bottom -= offset;
        }

        mapped = false;

        // Crop the destination to the clip and shrink the source by the same amount
        if (!GraphicsGL.clipRect.equals(GraphicsGL.viewportRect)) {

            // The source rect is mapped into destination orientation once, on the first edge that
            // needs cropping; after that, each pixel cut from a destination edge is cut from the
            // matching source edge. Example: dst.left=-5, clip.left=0, no flip: src.left grows by
            // 5 and dst.left becomes 0.
            if (dstRect.left < GraphicsGL.clipRect.left) {
                if (!mapped) {
                    if (matrices[0] != null) {
                        matrices[0].mapRect(srcRectF);
                    }
                    mapped = true;
                }
                // A mirrored quad shows its source right edge at the destination left, so that is
                // the source edge trimmed.
                if (flipped) {
                    srcRectF.right -= GraphicsGL.clipRect.left - dstRect.left;
                } else {
                    srcRectF.left += GraphicsGL.clipRect.left - dstRect.left;
                }
                dstRect.left = GraphicsGL.clipRect.left;
            }

            if (dstRect.top < GraphicsGL.clipRect.top) {
                if (!mapped) {
                    if (matrices[0] != null) {
                        matrices[0].mapRect(srcRectF);
                    }
                    mapped = true;
                }
                srcRectF.top += GraphicsGL.clipRect.top - dstRect.top;
                dstRect.top = GraphicsGL.clipRect.top;
            }

            if (dstRect.right > GraphicsGL.clipRect.right) {
                if (!mapped) {
                    if (matrices[0] != null) {
                        matrices[0].mapRect(srcRectF);
                    }
                    mapped = true;
                }
                // Mirrored again: the destination right edge comes from the source left edge.
                if (flipped) {
                    srcRectF.left += dstRect.right - GraphicsGL.clipRect.right;
                } else {
                    srcRectF.right -= dstRect.right - GraphicsGL.clipRect.right;
                }
                dstRect.right = GraphicsGL.clipRect.right;
            }

            if (dstRect.bottom > GraphicsGL.clipRect.bottom) {
                if (!mapped) {
                    if (matrices[0] != null) {
                        matrices[0].mapRect(srcRectF);
                    }
                    mapped = true;
                }
                srcRectF.bottom -= dstRect.bottom - GraphicsGL.clipRect.bottom;
                dstRect.bottom = GraphicsGL.clipRect.bottom;
            }
        }

        // Cropped away entirely: nothing is written and count does not advance.
        if (dstRect.isEmpty()) {
            return -1;
        }

        // Convert to 16.16 fixed point
        dstRect.left <<= 16;
        dstRect.top <<= 16;
        dstRect.right <<= 16;
        dstRect.bottom <<= 16;

        corners[0][0] = dstRect.left;
        corners[0][1] = dstRect.bottom;
        corners[1][0] = dstRect.left;
        corners[1][1] = dstRect.top;
        corners[2][0] = dstRect.right;
        corners[2][1] = dstRect.top;
        corners[3][0] = dstRect.right;
        corners[3][1] = dstRect.bottom;

        vi = 0;
        ri = 0;
        // Six vertices, two ints each: vertex k takes the corner named by rotIndex[k].
        while (vi < 12) {
            texVerts[count + vi] = corners[rotIndex[ri]][0];
            texVerts[count + vi + 1] = corners[rotIndex[ri]][1];
            vi += 2;
            ri++;
        }

        // Brings srcRectF back to image space before texture coordinates are computed; an
        // uncropped quad was never mapped and skips this.
        if (mapped && matrices[1] != null) {
            matrices[1].mapRect(srcRectF);
        }

        // Swapping left and right makes the texture run right-to-left across the quad.
        if (flipped) {
            swapTmp = srcRectF.left;
            srcRectF.left = srcRectF.right;
            srcRectF.right = swapTmp;
        }

        // Image pixels become 16.16 texture coordinates, nudged one fixed-point unit inward on
        // each side. Example: left 16, image.depth 64: (16<<16)/64 = 16384, plus 1 gives 16385.
        // The float edges are truncated to int before shifting.
        dstLeft = ((int) srcRectF.left << 16) / texWidth + 1;
        dstTop = ((int) srcRectF.top << 16) / texHeight + 1;
        dstRight = ((int) srcRectF.right << 16) / texWidth - 1;
        dstBottom = ((int) srcRectF.bottom << 16) / texHeight - 1;

        // Always written in the idxNormal order (left-bottom, left-top, right-top, left-bottom,
        // right-top, right-bottom), whatever rotIndex is.
        texCoords[count + 0] = dstLeft;
        texCoords[count + 1] = dstBottom;
        texCoords[count + 2] = dstLeft;
        texCoords[count + 3] = dstTop;
        texCoords[count + 4] = dstRight;
        texCoords[count + 5] = dstTop;
        texCoords[count + 6] = dstLeft;
        texCoords[count + 7] = dstBottom;
        texCoords[count + 8] = dstRight;
        texCoords[count + 9] = dstTop;
        texCoords[count + 10] = dstRight;
        texCoords[count + 11] = dstBottom;

        count += 12;
        return startIndex;
    }

    /**
     * offset is the value addQuad returned for the first quad, and quadCount quads must follow it
     * contiguously. quadCount*12 ints go into each direct buffer, which is rewound so GL reads
     * from its start.
     */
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

        // The whole range uses this one texture, so callers must split runs where the texture
        // changes.
        GraphicsGL.bindTexture(texture);
        gl.glDrawArrays(4, 0, quadCount * 6);

        gl.glDisableClientState(32884);
        gl.glDisableClientState(32888);
    }

    public final void reset() {
        count = 0;
    }

    /**
     * count is always a multiple of 12, so this is true only once all 2500 quads are used (count
     * 30000), when another addQuad would write past the arrays.
     */
    public final boolean isFull() {
        return count > 29988;
    }
}
