/*
 * Decodes a packed sprite bundle from a stream and turns each frame into a GameImage2 by
 * assembling a complete PNG file in memory. The constructor reads shared palette and alpha tables,
 * then each frame's palette index, size and pixel data. It calls buildImage for each frame while
 * frameData holds that frame's bytes. buildImage writes the fixed header with the frame's size,
 * color type and CRC-32, then the chosen palette from tintedChunks, the alpha table and the pixel
 * data, each behind a length and a tag. applyTint recolors every palette through an HSL conversion
 * in 16.16 fixed point, and the CRC helpers keep the rebuilt chunks valid.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageBundle {
    /**
     * Static and never reset, so it sums width times height over every bundle loaded in the
     * process.
     */
    public static int totalPixels = 0;
    
    /**
     * Built lazily by initCrcTable on the first CRC computation and shared by both CRC helpers.
     */
    private static int[] crcTable;
    
    /**
     * 33 bytes: the signature, then a complete header chunk with 13 data bytes. buildImage patches
     * its size, color type and CRC fields for each frame.
     */
    private static final byte[] pngHeader = {
        (byte)137, //png header
        (byte)80, 
        (byte)78, 
        (byte)71, 
        (byte)13, 
        (byte)10, 
        (byte)26, 
        (byte)10, 
        (byte)0, //first chunk size = 13
        (byte)0, 
        (byte)0, 
        (byte)13, 
        (byte)73, //'IHDR'
        (byte)72, 
        (byte)68, 
        (byte)82, 
        (byte)0, //width (4 bytes)
        (byte)0, 
        (byte)0, 
        (byte)13, 
        (byte)0, //height (4 bytes)
        (byte)0, 
        (byte)0, 
        (byte)13, 
        (byte)8, //bit depth
        (byte)3, //pixel type, 3 = indexed
        (byte)0, //compression, 0 = deflate
        (byte)0, //filter
        (byte)0, //interlace, 0 - is not
        (byte)0, //crc - 4 bytes;
        (byte)0, 
        (byte)0, 
        (byte)0
    };
    
    /**
     * A complete empty end chunk with its CRC already filled in, appended unchanged to every
     * image.
     */
    private static final byte[] pngTrailer = {
        (byte) 0, 
        (byte) 0, 
        (byte) 0, 
        (byte) 0, 
        (byte) 73, // 'IEND'
        (byte) 69, 
        (byte) 78, 
        (byte) 68, 
        (byte) 174, // crc
        (byte) 66, 
        (byte) 96, 
        (byte) 130
    };
    
    /**
     * Values are 16.16 fixed point, so one is 65536 and halfUnit is 32768. Fractions are
     * truncated: oneThird is 21845 and twoThirds is 43690.
     */
    private static final int halfUnit, oneThird, oneSixth, twoThirds, one, two, six, sixty, oneTwenty, twoForty, threeSixty;

    static {
        halfUnit = divideFixed(intToFixed(1), intToFixed(2));
        oneThird = divideFixed(intToFixed(1), intToFixed(3));
        oneSixth = divideFixed(intToFixed(1), intToFixed(6));
        twoThirds = divideFixed(intToFixed(2), intToFixed(3));
        one = intToFixed(1);
        two = intToFixed(2);
        six = intToFixed(6);
        sixty = intToFixed(60);
        oneTwenty = intToFixed(120);
        twoForty = intToFixed(240);
        threeSixty = intToFixed(360);
    }
    
    /**
     * Tag bytes that computeChunkCrc feeds in ahead of the palette data.
     */
    private static final byte[] PLTE_id = {(byte) 80, (byte) 76, (byte) 84, (byte) 69};
    
    public int frameCount;
    public GameImage2[] images;
    /**
     * Each palette and alpha entry holds the chunk data followed by its 4-byte CRC, which is why
     * buildImage writes the length minus 4 as the chunk length.
     */
    private byte[][] colorChunks;
    private byte[][] alphaChunks;
    /**
     * For each frame, an index into colorChunks, alphaChunks and tintedChunks; a negative value
     * means the frame uses no palette.
     */
    private byte[] frameIndex;
    private short[] widths;
    private short[] heights;
    /**
     * Holds only the frame currently being built; the constructor sets it before each buildImage
     * call and clears it after.
     */
    private byte[] frameData;
    
    private byte[][] tintedChunks; //may be same array as colorChunks, or a tinted copy
    
    public ImageBundle(InputStream stream) throws IOException {
        try {
            DataInputStream inStream = new DataInputStream(stream);
            // "HGIM" magic identifier
            if (inStream.readInt() == 0x4847494D) {
                byte[] bytesReadToUse = new byte[4];
                inStream.read(bytesReadToUse);
                // Only the last of these four bytes is checked. Any value other than 9, or a wrong
                // magic number, leaves the bundle empty with frameCount 0 and images null.
                if (bytesReadToUse[3] == 9) {
                    // color palette
                    int numChunks = readPackedInt(inStream);
                    colorChunks = new byte[numChunks][];
                    alphaChunks = new byte[numChunks][];
                    for (int currentChunk = 0; currentChunk < numChunks; ++currentChunk) {
                        // RGB table
                        colorChunks[currentChunk] = new byte[readPackedInt(inStream)];
                        inStream.readFully(colorChunks[currentChunk]);
                        // Alpha table
                        int alphaLength = readPackedInt(inStream);
                        // A length of 0 leaves the entry null, so buildImage writes no alpha chunk
                        // for frames that use that palette.
                        if (alphaLength > 0) {
                            alphaChunks[currentChunk] = new byte[alphaLength];
                            inStream.readFully(alphaChunks[currentChunk]);
                        }
                    }
                    
                    frameCount = readPackedInt(inStream);
                    images = new GameImage2[frameCount];
                    frameIndex = new byte[frameCount];
                    widths = new short[frameCount];
                    heights = new short[frameCount];
                    
                    // frameIndex is read as one raw block of frameCount signed bytes, so only
                    // palettes 0 to 127 can be referenced.
                    inStream.readFully(frameIndex);
                    
                    for (int i = 0; i < frameCount; ++i) {
                        // Sizes arrive as packed ints narrowed to short, and buildImage writes
                        // only their low 16 bits into the PNG header.
                        widths[i] = (short) readPackedInt(inStream);
                        heights[i] = (short) readPackedInt(inStream);
                        ImageBundle.totalPixels += (widths[i] * heights[i]);
                    }
                    
                    // Untinted bundles share the original palette arrays; applyTint later swaps in
                    // copies.
                    tintedChunks = colorChunks;
                    
                    // Frames must be read in order, because each frame's data follows the size
                    // table back to back. buildImage reads frameData through the field rather than
                    // a parameter.
                    for (int i = 0; i < frameCount; ++i) {
                        frameData = new byte[readPackedInt(inStream)];
                        inStream.readFully(frameData);
                        images[i] = buildImage(i);
                        frameData = null;
                    }
                }
            }
        } catch (IOException x) {
            // The stack trace is printed and the same exception rethrown, so callers still see the
            // failure.
            x.printStackTrace();
            throw x;
        }
    }
    
    /**
     * Must only be called while frameData holds the bytes for index; a negative index returns
     * null.
     */
    public GameImage2 buildImage(final int index) {
        GameImage2 returnValue = null;
        if (index >= 0) {
            // Size of the palette part: the data plus its CRC plus 8 bytes for the length and tag
            // fields, or just 8 when the frame has no palette.
            int chunkLength = (frameIndex[index] >= 0 && tintedChunks[frameIndex[index]] != null ? tintedChunks[frameIndex[index]].length : 0) + 8;
            int fileHeaderLength = pngHeader.length + chunkLength;
            // The buffer also reserves 8 bytes each for the alpha and pixel chunks' length and
            // tag. frameData, like the tables, already ends with its CRC.
            byte[] buffer = new byte[fileHeaderLength
            + ((frameIndex[index] >= 0 && alphaChunks[frameIndex[index]] != null
            ? alphaChunks[frameIndex[index]].length
            : 0) + 8)
            + (frameData.length + 8) //length field and tag
            + pngTrailer.length];
            
            System.arraycopy(pngHeader, 0, buffer, 0, pngHeader.length);
            
            // Only the low two bytes of each 4-byte field are written; for example, a width of 300
            // puts 1 at offset 18 and 44 at offset 19.
            buffer[18] = (byte) ((widths[index] >> 8) & 255);
            buffer[19] = (byte) (widths[index] & 255);
            buffer[22] = (byte) ((heights[index] >> 8) & 255);
            buffer[23] = (byte) (heights[index] & 255);
            // Color type 3 uses the palette; a frame without a palette index is marked 6, full
            // color with alpha.
            buffer[25] = (byte) (frameIndex[index] >= 0 ? 3 : 6);
            
            // The CRC covers the 17 bytes from offset 12, that is the 4-byte tag and the 13 data
            // bytes, and is stored big-endian at offsets 29 to 32.
            int crc = computeCrc(buffer, 12, 17);
            
            buffer[29] = (byte) ((crc >> 24) & 255);
            buffer[30] = (byte) ((crc >> 16) & 255);
            buffer[31] = (byte) ((crc >> 8) & 255);
            buffer[32] = (byte) (crc & 255);
            
            // Offset 33 is where the header chunk ends.
            int runningOffset = 33;
            if (frameIndex[index] >= 0) {
                if (tintedChunks[frameIndex[index]] != null) {
                    // The length field excludes the CRC stored at the end of the array; for
                    // example, a 4-color palette array of 16 bytes is declared as 12.
                    buffer[runningOffset] = (byte) (((tintedChunks[frameIndex[index]].length - 4) >> 24) & 255);
                    buffer[runningOffset + 1] = (byte) (((tintedChunks[frameIndex[index]].length - 4) >> 16) & 255);
                    buffer[runningOffset + 2] = (byte) (((tintedChunks[frameIndex[index]].length - 4) >> 8) & 255);
                    buffer[runningOffset + 3] = (byte) ((tintedChunks[frameIndex[index]].length - 4) & 255);
                    buffer[runningOffset + 4] = (byte) 80;
                    buffer[runningOffset + 5] = (byte) 76;
                    buffer[runningOffset + 6] = (byte) 84;
                    buffer[runningOffset + 7] = (byte) 69;
                    
                    runningOffset += 8;
                    
                    System.arraycopy(tintedChunks[frameIndex[index]], 0, buffer, runningOffset, tintedChunks[frameIndex[index]].length);
                    runningOffset += tintedChunks[frameIndex[index]].length;
                }
                
                // Written after the palette chunk and before the pixel data, using the same
                // length-minus-CRC rule.
                if (alphaChunks[frameIndex[index]] != null) {
                    buffer[runningOffset] = (byte) (((alphaChunks[frameIndex[index]].length - 4) >> 24) & 255);
                    buffer[runningOffset + 1] = (byte) (((alphaChunks[frameIndex[index]].length - 4) >> 16) & 255);
                    buffer[runningOffset + 2] = (byte) (((alphaChunks[frameIndex[index]].length - 4) >> 8) & 255);
                    buffer[runningOffset + 3] = (byte) ((alphaChunks[frameIndex[index]].length - 4) & 255);
                    buffer[runningOffset + 4] = (byte) 116;
                    buffer[runningOffset + 5] = (byte) 82;
                    buffer[runningOffset + 6] = (byte) 78;
                    buffer[runningOffset + 7] = (byte) 83;
                    runningOffset += 8;
                    System.arraycopy(alphaChunks[frameIndex[index]], 0, buffer, runningOffset, alphaChunks[frameIndex[index]].length);
                    runningOffset += alphaChunks[frameIndex[index]].length;
                }
            }
            // The pixel data chunk is written for every frame, with or without a palette.
            buffer[runningOffset] = (byte) (((frameData.length - 4) >> 24) & 255);
            buffer[runningOffset + 1] = (byte) (((frameData.length - 4) >> 16) & 255);
            buffer[runningOffset + 2] = (byte) (((frameData.length - 4) >> 8) & 255);
            buffer[runningOffset + 3] = (byte) ((frameData.length - 4) & 255);
            buffer[runningOffset + 4] = (byte) 73;
            buffer[runningOffset + 5] = (byte) 68;
            buffer[runningOffset + 6] = (byte) 65;
            buffer[runningOffset + 7] = (byte) 84;
            runningOffset += 8;
            System.arraycopy(frameData, 0, buffer, runningOffset, frameData.length);
            runningOffset += frameData.length;
            System.arraycopy(pngTrailer, 0, buffer, runningOffset, pngTrailer.length);
            runningOffset += pngTrailer.length;
            
            returnValue = GameImage2.createImage(buffer, 0, buffer.length);
        }
        return returnValue;
    }
    
    /**
     * Recolors every palette into new arrays built from the untouched colorChunks, so repeated
     * calls do not compound. Only images built afterwards by buildImage use the result; existing
     * entries in images stay as they were.
     */
    void applyTint(final int tintHue, final int tintSaturation, final int tintLightness, final boolean invert) {
        tintedChunks = new byte[colorChunks.length][];
        for (int i = 0; i < colorChunks.length; ++i) {
            this.tintedChunks[i] = tintChunk(colorChunks[i], tintHue, tintSaturation, tintLightness, invert);
        }
    }
    
    /**
     * Brings a fixed-point hue fraction into 0..one by whole turns; for example, -21845 (minus a
     * third) becomes 43691.
     */
    private static int wrapUnit(int value) {
        while (value < 0) {
            value += one;
        }
        while (value > one) {
            value -= one;
        }
        return value;
    }
    
    /**
     * HSL channel helper, called with startX as q and endX as p. It ramps from p up to q over the
     * first sixth, holds q until one half, ramps back down to p by two thirds, and stays at p
     * after that.
     */
    private static int curveValue(int fraction, int startX, int endX) {
        int returnValue = startX;
        if (fraction < oneSixth) {
            returnValue = endX + multiplyFixed(multiplyFixed(startX - endX, six), fraction);
        } else if (fraction >= oneSixth && fraction < halfUnit) {
            returnValue = startX;
        } else if (fraction >= halfUnit && fraction < twoThirds) {
            returnValue = endX + multiplyFixed(multiplyFixed(startX - endX, six), twoThirds - fraction);
        } else {
            returnValue = endX;
        }
        return returnValue;
    }
    
    /**
     * Takes channels as 16.16 fractions of 0..one. The color is converted to hue, saturation and
     * lightness, shifted by the tint, and converted back to three bytes.
     */
    static byte[] tintPixel(int r, int g, int b, final int tintHue, final int tintSaturation, final int tintLightness, final boolean invert) {
        byte[] color = new byte[3];
        
        int maxComponent = r;
        
        if (g >= r && g >= b) {
            maxComponent = g;
        }
        
        if (b >= r && b >= g) {
            maxComponent = b;
        }
        
        int minComponent = r;
        
        if (g <= r && g <= b) {
            minComponent = g;
        }
        
        if (b <= r && b <= g) {
            minComponent = b;
        }
        
        int hue = 0;
        
        if (maxComponent == minComponent) {
            hue = 0;
        } else if (maxComponent == r && g >= b) {
            hue = multiplyFixed(sixty, divideFixed(g - b, (maxComponent - minComponent)));
        } else if (maxComponent == r && g < b) {
            // When red is largest but blue exceeds green, the raw hue is negative, so 360 degrees
            // are added.
            hue = multiplyFixed(sixty, divideFixed(g - b, (maxComponent - minComponent))) + threeSixty;
        } else if (maxComponent == g) {
            hue = multiplyFixed(sixty, divideFixed(b - r, (maxComponent - minComponent))) + oneTwenty;
        } else if (maxComponent == b) {
            hue = multiplyFixed(sixty, divideFixed(r - g, (maxComponent - minComponent))) + twoForty;
        }
        
        // Lightness is the mean of the largest and smallest channel.
        int lightness = (maxComponent + minComponent) >> 1;
        int saturation = 0;

        // Grey and black pixels get saturation 0, which also keeps the divisions below from
        // dividing by zero.
        if (lightness == 0 || maxComponent == minComponent) {
            saturation = 0;
        } else if (lightness <= halfUnit) {
            saturation = divideFixed(maxComponent - minComponent, lightness << 1);
        } else if (lightness > halfUnit) {
            saturation = divideFixed(maxComponent - minComponent, two - (lightness << 1));
        }

        // Without invert, the tint rotates the hue by tintHue degrees. With invert, every color
        // takes the hue tintHue, which colorizes the image.
        if (!invert) {
            hue = hue + intToFixed(tintHue);
        } else {
            hue = intToFixed(tintHue);
        }
        
        while (hue < 0) {
            hue += threeSixty;
        }
        
        // Both loops leave the hue between 0 and 360 degrees.
        while (hue > threeSixty) {
            hue -= threeSixty;
        }
        
        // tintLightness is a percentage: negative values move lightness toward 0 and positive ones
        // toward one. For example, lightness 0.5 with 20 gives 0.5 + 0.5 × 20 / 100 = 0.6.
        if (tintLightness < 0) {
            lightness = lightness * tintLightness / 100 + lightness;
        } else {
            lightness = (one - lightness) * tintLightness / 100 + lightness;
        }

        if (!invert) {
            if (tintSaturation < 0) {
                saturation = saturation * tintSaturation / 100 + saturation;
            } else {
                saturation = (one - saturation) * tintSaturation / 100 + saturation;
            }
        } else {
            // In invert mode the sum is one, so saturation becomes tintSaturation / 200 of one;
            // for example, 100 gives 0.5.
            saturation = (one - saturation + saturation) * tintSaturation / 200;
        }
        
        int q = 0;
        
        // q and p are the upper and lower bounds of the channel curve.
        if (lightness < halfUnit) {
            q = multiplyFixed(lightness, one + saturation);
        } else {
            q = lightness + saturation - multiplyFixed(lightness, saturation);
        }
        
        int p = multiplyFixed(two, lightness) - q;
        
        // Worked example: pure red with tintHue 120 and no other change has lightness 0.5 and
        // saturation one, so q is one and p is 0. hueFraction 21845 puts red at 43690 (value p),
        // green at 21845 (value q) and blue at 0 (value p), giving 0, 255, 0.
        int hueFraction = divideFixed(hue, threeSixty);
        
        int scaledRed = wrapUnit(hueFraction + oneThird);
        int scaledGreen = wrapUnit(hueFraction);
        int scaledBlue = wrapUnit(hueFraction - oneThird);
        
        // Multiplying the fraction by 255 and then dropping the 16 fraction bits truncates, so one
        // maps to 255.
        r = curveValue(scaledRed, q, p) * 255;
        g = curveValue(scaledGreen, q, p) * 255;
        b = curveValue(scaledBlue, q, p) * 255;
        
        color[0] = (byte) fixedToInt(r);
        color[1] = (byte) fixedToInt(g);
        color[2] = (byte) fixedToInt(b);
        
        return color;
    }
    
    /**
     * Source palette bytes are RGB triples followed by the 4-byte CRC, and the loop stops before
     * the CRC. For example, a 10-byte array holds two colors, at offsets 0 and 3.
     */
    private static byte[] tintChunk(final byte[] sourceChunk, final int tintHue, final int tintSaturation, final int tintLightness, final boolean invert) {
        byte[] newColorChunk = new byte[sourceChunk.length];
        int r, g, b;
        for (int i = 0, numComps = sourceChunk.length - 4; i < numComps; i += 3) {
            // Each byte becomes a fraction; for example, 255 maps to one (65536) and 128 maps to
            // 32896.
            r = divideFixed(intToFixed(0xFF & sourceChunk[i]), intToFixed(255));
            g = divideFixed(intToFixed(0xFF & sourceChunk[i + 1]), intToFixed(255));
            b = divideFixed(intToFixed(0xFF & sourceChunk[i + 2]), intToFixed(255));
            
            byte[] tintedColor = tintPixel(r, g, b, tintHue, tintSaturation, tintLightness, invert);
            newColorChunk[i] = tintedColor[0];
            newColorChunk[i+1] = tintedColor[1];
            newColorChunk[i+2] = tintedColor[2];
        }

        // The CRC covers the palette tag plus the new color data and is stored big-endian in the
        // last four bytes.
        int newChunkCrc = computeChunkCrc(newColorChunk, 0, sourceChunk.length - 4);
        newColorChunk[newColorChunk.length - 4] = (byte) (newChunkCrc >>> 24);
        newColorChunk[newColorChunk.length - 3] = (byte) (newChunkCrc >>> 16);
        newColorChunk[newColorChunk.length - 2] = (byte) (newChunkCrc >>> 8);
        newColorChunk[newColorChunk.length - 1] = (byte) newChunkCrc;
        return newColorChunk;
    }
    
    /**
     * Widening to long keeps the product of two 16.16 values from overflowing before the shift.
     */
    static int multiplyFixed(int a, int b) {
        return (int) ((((long) a) * b) >> 16);
    }

    static int divideFixed(int a, int b) {
        // Shifting a up by 32 bits and the quotient down by 16 gives a × 65536 / b. A zero b
        // throws ArithmeticException.
        return (int) ((((long) a << 32) / b) >> 16);
    }

    static int fixedToInt(int fixedValue) {
        return fixedValue >> 16;
    }

    static int intToFixed(int value) {
        return value << 16;
    }
    
    /**
     * Reads a little-endian base-128 value. Each byte with bit 7 set supplies 7 low bits, and more
     * bytes follow; for example, bytes 0x96 0x01 give 22 | 1 << 7 = 150.
     */
    static int readPackedInt(DataInputStream inStream) throws IOException {
        int tempValue = inStream.readByte();
        if ((tempValue & 128) != 0) {
            return (tempValue & 127) | (readPackedInt(inStream) << 7);
        }
        return tempValue;
    }
    
    /**
     * Standard CRC-32 table for the reflected polynomial 0xedb88320, the CRC that PNG chunks use.
     */
    private static final void initCrcTable() {
        crcTable = new int[256];

        for (int n = 0; n < 256; ++n) {
            int c = n;

            for (int k = 0; k < 8; ++k) {
                if ((c & (1)) != 0) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }

            crcTable[n] = c;
        }
    }

    // CRC over the 'PLTE' tag followed by the chunk data
    private static final int computeChunkCrc(byte[] sourceBytes, int beginIndex, int numBytes) {
        if (crcTable == null) {
            initCrcTable();
        }

        int result = 0xffffffff;

        int endIndex = beginIndex + numBytes;

        int compareInt;
        int paletteIndex = 0;
        // The first four passes take PLTE_id bytes in place of the indexes before beginIndex, so
        // sourceBytes is only read from beginIndex on.
        for (int i = beginIndex - 4; i < endIndex; i++) {
            if (i < beginIndex) {
                compareInt = PLTE_id[paletteIndex++];
            } else {
                compareInt = sourceBytes[i];
            }
            
            // Masking with 0xff makes the sign extension of negative bytes harmless when indexing
            // the table.
            result = crcTable[(result ^ compareInt) & 0xff] ^ (result >>> 8);
        }

        return result ^ 0xffffffff;
    }
    
    /**
     * Plain CRC-32 over numBytes bytes starting at beginIndex, used here for the header chunk.
     */
    private static final int computeCrc(byte[] sourceBytes, int beginIndex, int numBytes) {
        if (crcTable == null) {
            initCrcTable();
        }

        int result = 0xffffffff;

        int endIndex = beginIndex + numBytes;

        for (int i = beginIndex; i < endIndex; i++) {
            result = crcTable[(result ^ sourceBytes[i]) & 0xff] ^ (result >>> 8);
        }

        return result ^ 0xffffffff;
    }

}
