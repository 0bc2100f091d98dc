/*
 * Collects textured triangles into fixed-point vertex and texture-coordinate arrays and draws a
 * run of them with a single glDrawArrays call. Callers add entries, keep the offset each add
 * returns, pass that offset and a count to draw, and call reset once the batch has been drawn or
 * isFull reports no room.
 */
package com.jalrorel.game.montezuma2;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class IndexedBatcher {
	private final int vertexCoords[] = new int[15000 * 2];
	private final int texCoords[] = new int[15000 * 2];
	private final IntBuffer vertexBuffer = Utils.allocateIntBuffer(30000);
	private final IntBuffer texBuffer = Utils.allocateIntBuffer(30000);
    
	private int bufferOffset = 0;
	
    private int batchStart = 0;
    
    private int scaleX;
    private int scaleY;
	
	IndexedBatcher()
	{
		scaleX = scaleY = 0;
	}
	
    public final void flush() {
        reset();
    }    
	
    /**
     * Vertex positions come straight from transformedTriangles, shifted into 16.16 fixed point.
     * Texture coordinates are the same points offset by (u - anchorX, v - anchorY) and divided by
     * the texture size. For example, u=32, anchorX=0 and a point x of 16 on a 256-wide texture
     * give (48<<16)/256 = 12288, which is 0.1875.
     */
    public final int addIndexed(GlTextureImage drawItem, int u, int v, int w, int h, int anchorX, int anchorY, int transformedTriangles[]) {
        batchStart = bufferOffset;
        
        scaleX = drawItem.textureWidth;
        scaleY = drawItem.textureHeight;
        
        for(int coordIndex=0;coordIndex < 6;coordIndex++) {
        	vertexCoords[bufferOffset+coordIndex] = transformedTriangles[coordIndex] << 16;
        }
        
        int startU = u - anchorX;
        int startV = v - anchorY;

        for(int dstIndex = 0;dstIndex < 6;dstIndex+=2)
        {
        	texCoords[bufferOffset + dstIndex] = (startU + transformedTriangles[dstIndex]) << 16;
        	texCoords[bufferOffset + dstIndex + 1] = (startV + transformedTriangles[dstIndex + 1]) << 16;
        	
        	texCoords[bufferOffset + dstIndex] /= scaleX;
        	texCoords[bufferOffset + dstIndex + 1] /= scaleY;
        }
        
        // Advances by the 12-int stride per entry that draw and isFull assume.
        bufferOffset += 12;
        
        return batchStart;
    }
    
    public final void draw(GL11 gl, int spriteId, int offset, int quadCount) {
        vertexBuffer.position(0);
        vertexBuffer.put(vertexCoords, offset, quadCount * 12);
        vertexBuffer.position(0);
        texBuffer.position(0);
        texBuffer.put(texCoords, offset, quadCount * 12);
        texBuffer.position(0);
        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FIXED, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
        GraphicsGL.bindTexture(spriteId);

        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadCount * 6);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public final void reset() {
        bufferOffset = 0;
    }    
    
    /**
     * True once fewer than 12 of the 30000 ints remain; offset 29988 still fits one last entry.
     */
    public final boolean isFull() {
    	return bufferOffset > 29988;
    }   
}
