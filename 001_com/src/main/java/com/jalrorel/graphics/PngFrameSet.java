/*
 * Rebuilds standard PNG images from a compact packed stream that stores palettes, transparency
 * tables and image data without the fixed PNG framing. The constructor reads every palette, each
 * frame's palette index and size, then for each frame reads its data chunk and calls createImage.
 * createImage wraps that data in a signature and IHDR with the frame size, optional PLTE and tRNS
 * chunks, an IDAT chunk and IEND, and hands the bytes to Image.createImage. applyTint recolours
 * palettes in HSL space with 16.16 fixed-point helpers and recomputes each palette's CRC.
 * createImage reads the dataChunk field, so that field must hold the frame's data first.
 */
package com.jalrorel.graphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PngFrameSet
{
    /**
     * Sum of width times height of every frame read by any instance; static, so it keeps growing
     * across frame sets.
     */
    public static int totalArea = 0;
    
    /**
     * 33 bytes: the 8-byte signature plus a whole IHDR chunk; createImage patches size, colour
     * type and CRC on its copy.
     */
    private static final byte pngHeader[] = {
        (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x0D,
        (byte)0x49, (byte)0x48, (byte)0x44, (byte)0x52,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x0D, // Width
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x0D, // Height
        (byte)0x08, // Bit depth
        (byte)0x03, // Color type (indexed)
        (byte)0x00, // Compression method
        (byte)0x00, // Filter method
        (byte)0x00, // Interlace method
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00  // IHDR CRC
    };
    
    /**
     * A complete zero-length IEND chunk with its CRC, appended unchanged.
     */
    private static final byte pngTrailer[] = {
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, // IEND chunk length
        (byte)0x49, (byte)0x45, (byte)0x4E, (byte)0x44, // IEND chunk
        (byte)0xAE, (byte)0x42, (byte)0x60, (byte)0x82  // Chunk checksum
    };
    
    /**
     * One image per frame, filled by the constructor; left null when the stream lacks the expected
     * marker and version.
     */
    public Image[] images;
    
    public int frameCount;

    /**
     * Palette index per frame; any negative value makes createImage emit an RGBA (colour type 6)
     * image with no PLTE or tRNS.
     */
    private byte frameIndices[]; // Note: -1 = no separate palette
    private short frameWidths[];
    private short frameHeights[];
    /**
     * Each entry is the PLTE payload followed by its 4-byte CRC, so the chunk length written is
     * length - 4.
     */
    private byte paletteChunks[][];
    /**
     * tRNS payload plus CRC per palette; null when its stored size is 0.
     */
    private byte alphaChunks[][];
    /**
     * Palettes that createImage writes; the same arrays as paletteChunks until applyTint replaces
     * them.
     */
    private byte tintedChunks[][];
    /**
     * Holds only the current frame's IDAT payload plus CRC while its image is built, and is
     * cleared right after.
     */
    private byte dataChunk[];
    
    /**
     * Reads only a stream that starts with the int 0x4847494D followed by a version whose fourth
     * byte is 9; anything else leaves every field at its default. IO errors are printed, leaving
     * arrays partly filled. The stream is not closed here.
     */
    public PngFrameSet(InputStream stream)
    {
        try
        {
            DataInputStream dinput = new DataInputStream(stream);
            if (dinput.readInt() == 0x4847494D)
            {
                byte version[] = new byte[4];
                dinput.read(version);

                if (version[3] == 0x09)
                {
                    // Every count and size in the stream is a packed int (see readPackedInt).
                    int paletteChunkCount = readPackedInt(dinput);
                    paletteChunks = new byte[paletteChunkCount][];
                    alphaChunks = new byte[paletteChunkCount][];
                    for (int i = 0; i < paletteChunkCount; i++)
                    {
                        paletteChunks[i] = new byte[readPackedInt(dinput)];
                        dinput.readFully(paletteChunks[i]);

                        int alphaChunkSize = readPackedInt(dinput);
                        if (alphaChunkSize > 0)
                        {
                            alphaChunks[i] = new byte[alphaChunkSize];
                            dinput.readFully(alphaChunks[i]);
                        }
                    }

                    frameCount = readPackedInt(dinput);
                    images = new Image[frameCount];
                    frameIndices = new byte[frameCount];
                    frameWidths = new short[frameCount];
                    frameHeights = new short[frameCount];
                    
                    // One signed byte per frame, so only palettes 0 to 127 can be referenced.
                    dinput.readFully(frameIndices);
                    for (int i = 0; i < frameCount; i++)
                    {
                        frameWidths[i] = (short) readPackedInt(dinput);
                        frameHeights[i] = (short) readPackedInt(dinput);
                        totalArea += ((int) frameWidths[i]) * ((int) frameHeights[i]);
                    }
                    
                    // Frames built below use whatever tintedChunks holds now, which is the
                    // untinted palettes.
                    tintedChunks = paletteChunks;
                    
                    for (int i = 0; i < frameCount; i++)
                    {
                        // Frames are read and converted one at a time, so only one frame's
                        // compressed data is held at once.
                        dataChunk = new byte[readPackedInt(dinput)];
                        dinput.readFully(dataChunk);
                        images[i] = createImage(i);
                        dataChunk = null;
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for a negative frameNum. Builds the buffer in PNG order (signature and IHDR,
     * PLTE, tRNS, IDAT, IEND), each chunk as big-endian length, type, data and CRC.
     */
    public Image createImage(int frameNum)
    {
        Image bitmap = null;
        if (frameNum >= 0)
        {
            // Each size adds 8 for the chunk's length and type fields; the stored arrays already
            // end with their CRC.
            int palSize = ((frameIndices[frameNum] >= 0 && tintedChunks[frameIndices[frameNum]] != null) ? tintedChunks[frameIndices[frameNum]].length : 0) + 8; // (Header is 33 bytes, not here)
            int alphaSize = ((frameIndices[frameNum] >= 0 && alphaChunks[frameIndices[frameNum]] != null) ? alphaChunks[frameIndices[frameNum]].length : 0) + 8; // (Trailer is 12 bytes, not here)
            
            int pngSize = pngHeader.length + palSize + alphaSize + dataChunk.length + 8 + pngTrailer.length;
            byte fullPng[] = new byte[pngSize];
            
            // Copy the standard PNG signature and IHDR chunk into the buffer, then patch in the
            // frame size and color type.
            System.arraycopy(pngHeader, 0, fullPng, 0, pngHeader.length);
            // Only the low 16 bits of width and height are written (bytes 18-19 and 22-23); the
            // upper bytes stay 0 from the template. Example: width 300 gives 0x01, 0x2C.
            fullPng[18] = (byte)((frameWidths[frameNum] >> 8) & 0xFF);
            fullPng[19] = (byte)(frameWidths[frameNum] & 0xFF);
            fullPng[22] = (byte)((frameHeights[frameNum] >> 8) & 0xFF);
            fullPng[23] = (byte)(frameHeights[frameNum] & 0xFF);
            // PNG colour type 3 is indexed colour and 6 is truecolour with alpha.
            fullPng[25] = (byte)((frameIndices[frameNum] >= 0) ? 0x03 : 0x06);
            
            // Fix the CRC
            int CRC = crc32(fullPng, 12, 17);
            // The CRC covers the 4 type bytes at 12 and the 13 IHDR data bytes, 17 in all, and is
            // stored big-endian at 29-32.
            fullPng[29] = (byte)((CRC >> 24) & 0xFF);
            fullPng[30] = (byte)((CRC >> 16) & 0xFF);
            fullPng[31] = (byte)((CRC >> 8) & 0xFF);
            fullPng[32] = (byte)(CRC & 0xFF);
            
            // First byte after the 33-byte header.
            int pos = 33;
            if (frameIndices[frameNum] >= 0)
            {
                if (tintedChunks[frameIndices[frameNum]] != null)
                {
                    // A PNG chunk length excludes type and CRC; the array ends with the CRC, hence
                    // length - 4.
                    fullPng[pos++] = (byte)(((tintedChunks[frameIndices[frameNum]].length - 4) >> 24) & 0xFF);
                    fullPng[pos++] = (byte)(((tintedChunks[frameIndices[frameNum]].length - 4) >> 16) & 0xFF);
                    fullPng[pos++] = (byte)(((tintedChunks[frameIndices[frameNum]].length - 4) >> 8) & 0xFF);
                    fullPng[pos++] = (byte)((tintedChunks[frameIndices[frameNum]].length - 4) & 0xFF);
                    // Chunk type "PLTE".
                    fullPng[pos++] = 0x50;
                    fullPng[pos++] = 0x4C;
                    fullPng[pos++] = 0x54;
                    fullPng[pos++] = 0x45;
                    System.arraycopy(tintedChunks[frameIndices[frameNum]], 0, fullPng, pos, tintedChunks[frameIndices[frameNum]].length);
                    pos += tintedChunks[frameIndices[frameNum]].length;
                }
                
                if (alphaChunks[frameIndices[frameNum]] != null)
                {
                    fullPng[pos++] = (byte)(((alphaChunks[frameIndices[frameNum]].length - 4) >> 24) & 0xFF);
                    fullPng[pos++] = (byte)(((alphaChunks[frameIndices[frameNum]].length - 4) >> 16) & 0xFF);
                    fullPng[pos++] = (byte)(((alphaChunks[frameIndices[frameNum]].length - 4) >> 8) & 0xFF);
                    fullPng[pos++] = (byte)((alphaChunks[frameIndices[frameNum]].length - 4) & 0xFF);
                    // Chunk type "tRNS".
                    fullPng[pos++] = 0x74;
                    fullPng[pos++] = 0x52;
                    fullPng[pos++] = 0x4E;
                    fullPng[pos++] = 0x53;
                    System.arraycopy(alphaChunks[frameIndices[frameNum]], 0, fullPng, pos, alphaChunks[frameIndices[frameNum]].length);
                    pos += alphaChunks[frameIndices[frameNum]].length;
                }
            }
            
            // The IDAT chunk is always written after any palette chunks, as PNG requires PLTE
            // before IDAT.
            fullPng[pos++] = (byte)(((dataChunk.length - 4) >> 24) & 0xFF);
            fullPng[pos++] = (byte)(((dataChunk.length - 4) >> 16) & 0xFF);
            fullPng[pos++] = (byte)(((dataChunk.length - 4) >> 8) & 0xFF);
            fullPng[pos++] = (byte)((dataChunk.length - 4) & 0xFF);
            fullPng[pos++] = 0x49;
            fullPng[pos++] = 0x44;
            fullPng[pos++] = 0x41;
            fullPng[pos++] = 0x54;
            System.arraycopy(dataChunk, 0, fullPng, pos, dataChunk.length);
            pos += dataChunk.length;

            // Append the standard IEND chunk.
            System.arraycopy(pngTrailer, 0, fullPng, pos, pngTrailer.length);
            pos += pngTrailer.length;
            
            // Decoding is left to MIDP Image.createImage, which throws on a malformed buffer.
            bitmap = Image.createImage(fullPng, 0, fullPng.length);
        }

        return bitmap;
    }

    /**
     * Builds new tintedChunks from the untouched paletteChunks, so repeated calls don't compound.
     * Only images created afterwards by createImage use them; images already in images keep their
     * old palettes.
     */
    void applyTint(int hueTint, int satAdjustment, int lightAdjustment, boolean absolute)
    {
        tintedChunks = new byte[paletteChunks.length][];
        for (int i = 0; i < paletteChunks.length; i++)
            tintedChunks[i] = tintPalette(paletteChunks[i], hueTint, satAdjustment, lightAdjustment, absolute);
    }
    
    /**
     * Constants in 16.16 fixed point, e.g. l_one = 65536 and l_half = 32768.
     */
    private static final int l_half = fixedDiv(toFixed(1), toFixed(2));
    private static final int l_third = fixedDiv(toFixed(1), toFixed(3));
    private static final int l_sixth = fixedDiv(toFixed(1), toFixed(6));
    private static final int l_twoThirds = fixedDiv(toFixed(2), toFixed(3));
    private static final int l_one = toFixed(1);
    private static final int l_two = toFixed(2);
    private static final int l_six = toFixed(6);
    private static final int l_sixty = toFixed(60);
    private static final int l_oneTwenty = toFixed(120);
    private static final int l_twoForty = toFixed(240);
    private static final int l_threeSixty = toFixed(360);
    
    /**
     * Wraps a fixed-point fraction into 0..l_one by whole turns; e.g. -0.25 becomes 0.75.
     */
    private static int normalizeHue(int hue)
    {
        while (hue < 0)
            hue += l_one;
        while (hue > l_one)
            hue -= l_one;
        return hue;
    }

    /**
     * HSL-to-RGB helper for one channel, with luminance as q and chroma as p: it ramps from p up
     * to q below 1/6, stays q up to 1/2, ramps back down until 2/3, then is p. Example: hue 1/12
     * gives p + (q - p) / 2.
     */
    private static int curveAdjust(int hue, int luminance, int chroma)
    {
        if (hue < l_sixth)
            return chroma + fixedMul(fixedMul(luminance - chroma, l_six), hue);
        else if (hue < l_sixth || hue >= l_half)
        {
            if (hue >= l_half && hue < l_twoThirds)
                return chroma + fixedMul(fixedMul(luminance - chroma, l_six), l_twoThirds - hue);
            return chroma;
        }
        return luminance;
    }
    
    /**
     * r, g and b are fixed-point fractions 0..1, h is in degrees, and s and l are percentages.
     * Converts to HSL (the saturation is held in chroma), adjusts, and converts back to three
     * 8-bit channels.
     */
    static byte[] shiftColor(int r, int g, int b, int h, int s, int l, boolean absolute)
    {
        int max;
        int min;
        int hue;
        int lightness;
        int chroma;
        byte shifted[] = new byte[3];

        max = ((r >= g && r >= b) ? r : (((g >= r && g >= b) ? g : b)));
        chroma = 0;

        min = ((r <= g && r <= b) ? r : (((g <= r && g <= b) ? g : b)));

        // Divide by zero, let's not do that!
        if (max == min)
            hue = 0;
        else if (max == r && g >= b)
            hue = fixedMul(l_sixty, fixedDiv(g - b, max - min));
        else if (max == r && g < b)
            hue = fixedMul(l_sixty, fixedDiv(g - b, max - min)) + l_threeSixty;
        else if (max == g)
            hue = fixedMul(l_sixty, fixedDiv(b - r, max - min)) + l_oneTwenty;
        else if (max == b)
            hue = fixedMul(l_sixty, fixedDiv(r - g, max - min)) + l_twoForty;
        else
            hue = 0;
        
        lightness = (max + min) >> 1;
        
        // HSL saturation: (max - min) / 2L when L <= 0.5, else (max - min) / (2 - 2L).
        if (lightness == 0 || max == min)
            chroma = 0;
        else if (lightness <= l_half)
            chroma = fixedDiv(max - min, lightness << 1);
        else if (lightness > l_half)
            chroma = fixedDiv(max - min, l_two - (lightness << 1));
        
        if (!absolute)
            hue += toFixed(h);
        else
            hue = toFixed(h); // Just use the specific hue
        while (hue < 0)
            hue += l_threeSixty;
        while (hue > l_threeSixty)
            hue -= l_threeSixty;
            
        // Negative l scales lightness toward 0 by |l| percent, positive moves it toward 1; e.g.
        // 0.5 with l = 20 gives 0.6 and with l = -20 gives 0.4.
        if (l < 0)
            lightness = lightness * l / 100 + lightness;
        else
            lightness = (l_one - lightness) * l / 100 + lightness;
        
        if (!absolute)
        {
            if (s < 0)
                chroma = chroma * s / 100 + chroma;
            else
                chroma = (l_one - chroma) * s / 100 + chroma;
        }
        else
            chroma = ((l_one - chroma) + chroma) * s / 200;
        
        int luminance;
        // q of the HSL-to-RGB conversion.
        if (lightness < l_half)
            luminance = fixedMul(lightness, l_one + chroma);
        else
            luminance = lightness + chroma - fixedMul(lightness, chroma);
        int chroma2;
        // p = 2L - q.
        chroma2 = fixedMul(lightness, l_two) - luminance;
        
        // Hue in degrees becomes a 0..1 fraction for normalizeHue and curveAdjust.
        hue = fixedDiv(hue, l_threeSixty);
            
        // Red, green and blue sample the curve at hue + 1/3, hue and hue - 1/3.
        int tempR = normalizeHue(hue + l_third);
        int tempG = normalizeHue(hue);
        int tempB = normalizeHue(hue - l_third);
        // Scales the fraction to 0..255 and drops the fractional bits; values above 127 become
        // negative bytes with the same unsigned bits.
        shifted[0] = (byte) toInt(curveAdjust(tempR, luminance, chroma2) * 255);
        shifted[1] = (byte) toInt(curveAdjust(tempG, luminance, chroma2) * 255);
        shifted[2] = (byte) toInt(curveAdjust(tempB, luminance, chroma2) * 255);
        
        return shifted;
    }
    
    /**
     * palData is RGB triples followed by 4 CRC bytes; only the triples are recoloured, into a new
     * array.
     */
    private static byte[] tintPalette(byte[] palData, int h, int s, int l, boolean absolute)
    {
        byte tintedPal[] = new byte[palData.length];
        
        for (int i = 0; i < palData.length - 4; i += 3)
        {
            byte rgb[] = shiftColor(
                fixedDiv(toFixed(palData[i] & 0xFF), toFixed(255)),
                fixedDiv(toFixed(palData[i+1] & 0xFF), toFixed(255)),
                fixedDiv(toFixed(palData[i+2] & 0xFF), toFixed(255)),
                h, s, l,
                absolute);
            tintedPal[i] = rgb[0];
            tintedPal[i + 1] = rgb[1];
            tintedPal[i + 2] = rgb[2];
        }
        
        // A PNG CRC covers the chunk type as well as the data, so crcWithPlte prefixes the PLTE
        // type; the result is stored big-endian in the last 4 bytes.
        int chunkCrc = crcWithPlte(tintedPal, 0, tintedPal.length - 4);
        tintedPal[tintedPal.length - 4] = (byte) (chunkCrc >>> 24);
        tintedPal[tintedPal.length - 3] = (byte) (chunkCrc >>> 16);
        tintedPal[tintedPal.length - 2] = (byte) (chunkCrc >>> 8);
        tintedPal[tintedPal.length - 1] = (byte) chunkCrc;
        
        return tintedPal;
    }

    // Short functions which handle basic fixed-point conversion and arithmetic
    static int fixedMul(int t1, int t2)
    {
        // The product is taken in long so 32-bit values don't overflow; e.g. 0.5 * 0.5: 32768 *
        // 32768 >> 16 = 16384, which is 0.25.
        return (int) (((long) t1 * t2) >> 16);
    }
    
    static int fixedDiv(int t1, int t2)
    {
        // Same as (t1 << 16) / t2 computed in long; e.g. 1 / 3 gives 21845. A zero t2 throws
        // ArithmeticException.
        return (int) ((((long) t1) << 32) / t2 >> 16);
    }
    
    static int toInt(int t1)
    {
        // Arithmetic shift, so negative values round toward negative infinity.
        return t1 >> 16;
    }
    
    static int toFixed(int t1)
    {
        return t1 << 16;
    }
    
    static int readPackedInt(DataInputStream f) throws IOException
    {
        // Little-endian base 128: the low 7 bits come first and a set high bit means more bytes
        // follow. Example: 0x96 0x01 gives 0x16 | 1 << 7 = 150.
        int b = f.readByte();
        if ((b & 0x80) != 0)
            return (b & 0x7F) | (readPackedInt(f) << 7);
        return b;
    }
    
    /**
     * Built on the first CRC call and shared by all instances.
     */
    private static int[] crcTable = null;

    private static final byte plteChunkType[] = {
        (byte)0x50, (byte)0x4C, (byte)0x54, (byte)0x45
    };
    
    private static final void initCrcTable()
    {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i)
        {
            int temp = i;
            for (int j = 0; j < 8; ++j)
            {
                if ((temp & 1) != 0)
                    temp = (temp >>> 1) ^ 0xEDB88320;
                else
                    temp = temp >>> 1;
            }
            crcTable[i] = temp;
        }
    }
    
    private static final int crcWithPlte(byte buf[], int offset, int sz)
    {
        if (crcTable == null)
            initCrcTable();

        int crc = 0xFFFFFFFF;
        // Starts 4 bytes before offset so the first four steps feed plteChunkType instead of buf.
        for (int i = offset - 4, k = 0, n = offset + sz; i < n; i++, k++)
        {
            if (i < offset)
                crc = (crc >>> 8) ^ crcTable[((int) plteChunkType[k] ^ crc) & 0xFF];
            else
                crc = (crc >>> 8) ^ crcTable[(buf[i] ^ crc) & 0xFF];
        }
        return (crc ^ 0xFFFFFFFF);
    }

    private static final int crc32(byte buf[], int offset, int sz)
    {
        if (crcTable == null)
            initCrcTable();
        
        int crc = 0xFFFFFFFF;
        // Plain CRC-32 over sz bytes from offset, with all-ones start and final inversion as for
        // crcWithPlte.
        for (int i = offset, n = offset + sz; i < n; i++)
            crc = (crc >>> 8) ^ crcTable[(buf[i] ^ crc) & 0xFF];
        return (crc ^ 0xFFFFFFFF);
    }
}
