/*
 * Parses a level resource into static tables of per-level settings, optional text and image byte
 * arrays, and object records. load reads two counts and three byte blocks, then decodes each block
 * with its own DataBuffer. Level and object rows are fixed-width int arrays whose slots follow the
 * order the bytes are read. For the free version's quest.dat, times and score values are adjusted
 * as each level is read.
 */
package com.jalrorel.game.montezuma2;

public class LevelDataLoader {
	/**
	 * One row of 16 ints per level; slots 2 and 3 are the low bit and the remaining bits of one
	 * byte.
	 */
	public static int[][] levels;
	/**
	 * Allocated only when at least one level has a non-negative slot 15; otherwise these keep
	 * their previous values.
	 */
	public static byte[][] levelTexts;
	public static byte[][] levelImages;
	public static int[][] objects;

	public static void load(String resource) {
		boolean discounted = false;
		if ((GameSession.freeVersion) && (resource.equals("quest.dat"))) {
			discounted = true;
		}
		byte[] resources = TileMapRenderer.readResource(resource);
		DataBuffer input = new DataBuffer(resources);

		// Both counts are a single unsigned byte, so each is at most 255.
		int objectCount = input.readUnsignedByte();
		int levelCount = input.readUnsignedByte();

		byte[] levelsData = input.readByteArray();
		byte[] textData = input.readByteArray();
		byte[] objectsData = input.readByteArray();

		DataBuffer levelStream = new DataBuffer(levelsData);
		// The text block may be absent, in which case textStream stays null.
		DataBuffer textStream = null;
		if (textData != null) {
			textStream = new DataBuffer(textData);
		}
		DataBuffer objectStream = new DataBuffer(objectsData);

		levels = new int[levelCount][16];
		int textCount = 0;
		for (int i = 0; i < levelCount; i++) {
			levels[i][0] = levelStream.readUnsignedByte();
			levels[i][1] = levelStream.readUnsignedByte();
			int combined = levelStream.readUnsignedByte();
			levels[i][2] = (combined & 0x1);
			levels[i][3] = (combined >> 1);
			levels[i][4] = levelStream.readUnsignedByte();
			levels[i][5] = levelStream.readUnsignedByte();
			levels[i][6] = levelStream.readShort();
			levels[i][7] = levelStream.readUnsignedByte();
			levels[i][8] = levelStream.readUnsignedByte();
			levels[i][9] = levelStream.readShort();
			levels[i][10] = levelStream.readShort();
			levels[i][11] = levelStream.readShort();
			levels[i][12] = levelStream.readByte();
			levels[i][13] = levelStream.readByte();
			levels[i][14] = levelStream.readByte();
			levels[i][15] = levelStream.readByte();
			// A non-negative slot 15 marks a level that owns one entry in levelTexts and
			// levelImages, read in level order below.
			if (levels[i][15] >= 0) {
				textCount++;
			}
			// Times are shortened by 10 percent and rounded to tens; the three score values are scaled down.
			if (discounted) {
				int startMinutes = levels[i][4] * 60 + levels[i][5];
				int endMinutes = levels[i][7] * 60 + levels[i][8];

				// Integer division drops the fraction: 7:45 is 465 minutes, 465*10/100 = 46,
				// giving 419 = 6:59; rounding below turns 59 into 60, and the division by 60 on
				// the next store carries it to 7:00.
				int newStart = startMinutes - startMinutes * 10 / 100;
				int newEnd = endMinutes - endMinutes * 10 / 100;

				int newStartHour = newStart / 60;
				int newStartMin = newStart % 60;

				int rem = newStartMin % 10;
				newStartMin = newStartMin / 10 * 10;
				if (rem >= 5) {
					newStartMin += 10;
				}
				levels[i][4] = newStartHour + newStartMin / 60;
				levels[i][5] = newStartMin % 60;

				int newEndHour = newEnd / 60;
				int newEndMin = newEnd % 60;

				rem = newEndMin % 10;
				newEndMin = newEndMin / 10 * 10;
				if (rem >= 5) {
					newEndMin += 10;
				}
				levels[i][7] = newEndHour + newEndMin / 60;
				levels[i][8] = newEndMin % 60;
				// Levels 0 to 7 get fixed score values instead of scaled ones.
				if (i <= 7) {
					levels[i][6] = 96;
					levels[i][9] = 48;
					levels[i][10] = 24;
				} else {
					// Takes a fifth, then rounds up to the next multiple of 5 with 10 as the
					// minimum: 370/5 = 74 becomes 75, and 480/5 = 96 becomes 100.
					int score1 = levels[i][6] / 5;
					rem = score1 % 10;
					score1 = score1 / 10 * 10;
					if (rem > 0) {
						score1 += (rem < 5 ? 5 : 10);
					}
					levels[i][6] = (score1 < 10 ? 10 : score1);

					int score2 = levels[i][9] / 5;
					rem = score2 % 10;
					score2 = score2 / 10 * 10;
					if (rem > 0) {
						score2 += (rem < 5 ? 5 : 10);
					}
					levels[i][9] = (score2 < 10 ? 10 : score2);

					int score3 = levels[i][10] / 5;
					rem = score3 % 10;
					score3 = score3 / 10 * 10;
					if (rem > 0) {
						score3 += (rem < 5 ? 5 : 10);
					}
					levels[i][10] = (score3 < 10 ? 10 : score3);
				}
			}
		}
		// In game mode 2 the first slot of level 26 is lowered by one, which needs at least 27
		// levels.
		if (GameSession.activeGame == 2) {
			levels[26][0] -= 1;
		}
		if (textCount > 0) {
			levelTexts = new byte[textCount][];
			levelImages = new byte[textCount][];
			for (int i = 0; i < textCount; i++) {
				levelTexts[i] = textStream.readByteArray();
				levelImages[i] = textStream.readByteArray();
			}
		}
		// Slots 0 and 1 split the type byte into its low bit and the rest; four groups of three
		// ints and one unsigned byte then fill slots 2 to 17.
		objects = new int[objectCount][18];
		for (int i = 0; i < objectCount; i++) {
			int type = objectStream.readUnsignedByte();

			objects[i][0] = (type & 0x1);
			objects[i][1] = (type >> 1);
			int off = 2;
			for (int j = 0; j < 4; j++) {
				objects[i][(off++)] = objectStream.readInt();
				objects[i][(off++)] = objectStream.readInt();
				objects[i][(off++)] = objectStream.readInt();
				objects[i][(off++)] = objectStream.readUnsignedByte();
			}
		}
	}
}
