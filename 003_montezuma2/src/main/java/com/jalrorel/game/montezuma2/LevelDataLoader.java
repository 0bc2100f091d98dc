/*
 * Parses a packed level resource into static tables. The resource has a header with the animation
 * and object counts, followed by three blobs: objects, optional sprite data and animations. Each
 * object becomes a 16-int row, and each animation becomes an 18-int row. Each object whose last
 * field is non-negative takes the next image and mask pair from the sprite blob, in order.
 */
package com.jalrorel.game.montezuma2;

public final class LevelDataLoader {
    public static byte[][] imageBytes;
    public static byte[][] maskBytes;
    public static int[][] objectTable;
    public static int[][] animationData;

    public static void load(String resourcePath) {
        byte[] data = MapRenderer.readFileBytes(resourcePath);
        PackedDataReader header = new PackedDataReader(data);
        int animCount = header.readByte();
        int objectCount = header.readByte();
        PackedDataReader objects = new PackedDataReader(header.readBytes());
        PackedDataReader sprites = null;
        byte[] spriteData = header.readBytes();
        if (spriteData != null) {
            sprites = new PackedDataReader(spriteData);
        }

        PackedDataReader anims = new PackedDataReader(header.readBytes());
        objectTable = new int[objectCount][16];
        int spriteCount = 0;

        for (int i = 0; i < objectCount; i++) {
            objectTable[i][0] = objects.readByte();
            objectTable[i][1] = objects.readByte();
            int flags = objects.readByte();
            // The flag byte splits into bit 0 and the remaining bits, so 5 gives 1 and 2.
            objectTable[i][2] = flags & 1;
            objectTable[i][3] = flags >> 1;
            objectTable[i][4] = objects.readByte();
            objectTable[i][5] = objects.readByte();
            objectTable[i][6] = objects.readShort();
            objectTable[i][7] = objects.readByte();
            objectTable[i][8] = objects.readByte();
            objectTable[i][9] = objects.readShort();
            objectTable[i][10] = objects.readShort();
            objectTable[i][11] = objects.readShort();
            // The casts keep the low 8 bits as a signed value, so 255 becomes -1, and a column 15
            // of -1 counts no sprite.
            objectTable[i][12] = (byte) objects.readByte();
            objectTable[i][13] = (byte) objects.readByte();
            objectTable[i][14] = (byte) objects.readByte();
            objectTable[i][15] = (byte) objects.readByte();
            if (objectTable[i][15] >= 0) {
                spriteCount++;
            }
        }

        if (Game.levelType == 2) {
            // Requires at least 27 objects when levelType is 2.
            objectTable[26][0]--;
        }

        // When no object has a sprite, imageBytes and maskBytes keep whatever an earlier load
        // left. When some do, the sprite blob must be present.
        if (spriteCount > 0) {
            imageBytes = new byte[spriteCount][];
            maskBytes = new byte[spriteCount][];

            for (int i = 0; i < spriteCount; i++) {
                imageBytes[i] = sprites.readBytes();
                maskBytes[i] = sprites.readBytes();
            }
        }

        animationData = new int[animCount][18];

        for (int i = 0; i < animCount; i++) {
            int flags = anims.readByte();
            animationData[i][0] = flags & 1;
            animationData[i][1] = flags >> 1;
            // Columns 0 and 1 hold the split flags, and the four frames fill columns 2 to 17.
            int pos = 0 + 1 + 1;

            // Four frames of three ints and one byte each
            for (int j = 0; j < 4; j++) {
                animationData[i][pos++] = anims.readInt();
                animationData[i][pos++] = anims.readInt();
                animationData[i][pos++] = anims.readInt();
                animationData[i][pos++] = anims.readByte();
            }
        }
    }
}
