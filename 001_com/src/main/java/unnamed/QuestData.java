/*
 * Loads quest definitions from a binary resource into static tables. loadQuestData reads two
 * counts and three length-prefixed blocks through ByteStream, unpacks 16 stat values per quest,
 * rescales several stat pairs when GameState.freeVersion is set and the file is quest.dat, then
 * fills name, description and reward tables. Each call replaces questStats and questRewards;
 * questNames and questDescs are replaced only when at least one quest counts as named.
 */
package unnamed;

public class QuestData {


    /**
     * One entry per quest whose column 15 is non-negative, in the order the names block holds
     * them, not by quest index.
     */
    public static byte[][] questNames;
    public static byte[][] questDescs;
    /**
     * One row of 16 values per quest in file order; columns 2 and 3 come from one packed byte.
     */
    public static int[][] questStats;
    /**
     * 18 values per reward: low flag bit, remaining bits, then four groups of three ints and one
     * unsigned byte.
     */
    public static int[][] questRewards;

    public static void loadQuestData(String filename) {
        byte[] buff;
        boolean roundValues = GameState.freeVersion && filename.equals("quest.dat");
        buff = Canvas2.readResource(filename);
        ByteStream streamData = new ByteStream(buff);
        // Counts are unsigned bytes, so at most 255 rewards and 255 quests.
        int rewardsNum = streamData.readUnsignedByte();
        int questsNum = streamData.readUnsignedByte();
        ByteStream statsStream = new ByteStream(streamData.readByteArray());
        byte[] temp = streamData.readByteArray();
        // The names block may be absent; then namesStream is null and no quest may have a
        // non-negative column 15.
        ByteStream namesStream = temp != null ? new ByteStream(temp) : null;
        ByteStream rewardsStream = new ByteStream(streamData.readByteArray());
        questStats = new int[questsNum][16];
        int namesNum = 0;
        int i = 0;
        while (i < questsNum) {
            questStats[i][0] = statsStream.readUnsignedByte();
            questStats[i][1] = statsStream.readUnsignedByte();
            int tmpByte = statsStream.readUnsignedByte();
            // The packed byte splits into its low bit and the remaining bits: 11 gives 1 and 5.
            questStats[i][2] = tmpByte & 1;
            questStats[i][3] = tmpByte >> 1;
            questStats[i][4] = statsStream.readUnsignedByte();
            questStats[i][5] = statsStream.readUnsignedByte();
            questStats[i][6] = statsStream.readShort();
            questStats[i][7] = statsStream.readUnsignedByte();
            questStats[i][8] = statsStream.readUnsignedByte();
            questStats[i][9] = statsStream.readShort();
            questStats[i][10] = statsStream.readShort();
            questStats[i][11] = statsStream.readShort();
            questStats[i][12] = statsStream.readByte();
            questStats[i][13] = statsStream.readByte();
            questStats[i][14] = statsStream.readByte();
            questStats[i][15] = statsStream.readByte();
            // Column 15 is a signed byte, so 0..127 count as named and negative values do not.
            namesNum = questStats[i][15] >= 0 ? ++namesNum : namesNum;
            if (roundValues) {
                // Joins the pair as high*60+low, cuts 10% with integer division, splits it again
                // and rounds the low part to tens, 5 rounding up, carrying into the high part: 2
                // and 30 become 150, then 135, then 2 and 15, then 2 and 20.
                questStats[i][5] = questStats[i][4] * 60 + questStats[i][5];
                int endTime = questStats[i][7] * 60 + questStats[i][8];
                questStats[i][5] = questStats[i][5] - questStats[i][5] * 10 / 100;
                endTime = endTime - endTime * 10 / 100;
                questStats[i][4] = questStats[i][5] / 60;
                questStats[i][5] = questStats[i][5] % 60;
                int digit = questStats[i][5] % 10;
                questStats[i][5] = questStats[i][5] / 10 * 10 + (digit >= 5 ? 10 : 0);
                questStats[i][4] += questStats[i][5] / 60;
                questStats[i][5] = questStats[i][5] % 60;
                questStats[i][7] = endTime / 60;
                questStats[i][8] = endTime % 60;
                digit = questStats[i][8] % 10;
                questStats[i][8] = questStats[i][8] / 10 * 10 + (digit >= 5 ? 10 : 0);
                questStats[i][7] += questStats[i][8] / 60;
                questStats[i][8] = questStats[i][8] % 60;
                // The first eight quests get fixed values; later ones take a fifth of each value,
                // rounded up to a multiple of 5 and at least 10: 173 gives 34, then 35; 180 gives
                // 36, then 40; 20 gives 4, then 10.
                if (i <= 7) {
                    questStats[i][6] = 96;
                    questStats[i][9] = 48;
                    questStats[i][10] = 24;
                } else {
                    digit = questStats[i][6] / 5;
                    int digitRest = digit % 10;
                    digit = digit / 10 * 10;
                    if (digitRest > 0) {
                        digit += digitRest < 5 ? 5 : 10;
                    }
                    digit = digit < 10 ? 10 : digit;
                    questStats[i][6] = digit;
                    digit = questStats[i][9] / 5;
                    digitRest = digit % 10;
                    digit = digit / 10 * 10;
                    if (digitRest > 0) {
                        digit += digitRest < 5 ? 5 : 10;
                    }
                    digit = digit < 10 ? 10 : digit;
                    questStats[i][9] = digit;
                    digit = questStats[i][10] / 5;
                    digitRest = digit % 10;
                    digit = digit / 10 * 10;
                    if (digitRest > 0) {
                        digit += digitRest < 5 ? 5 : 10;
                    }
                    digit = digit < 10 ? 10 : digit;
                    questStats[i][10] = digit;
                }
            }
            ++i;
        }
        if (GameState.gameMode == 2) {
            // Lowers column 0 of quest 26, so in game mode 2 the file must hold at least 27
            // quests.
            questStats[26][0] = questStats[26][0] - 1;
        }
        if (namesNum > 0) {
            questNames = new byte[namesNum][];
            questDescs = new byte[namesNum][];
            int i2 = 0;
            // Each named quest takes a name array followed by a description array from the names
            // block.
            while (i2 < namesNum) {
                questNames[i2] = namesStream.readByteArray();
                questDescs[i2] = namesStream.readByteArray();
                ++i2;
            }
        }
        questRewards = new int[rewardsNum][18];
        int i1 = 0;
        while (i1 < rewardsNum) {
            int tmpByte = rewardsStream.readUnsignedByte();
            questRewards[i1][0] = tmpByte & 1;
            questRewards[i1][1] = tmpByte >> 1;
            int k = 0;
            int s = 2;
            while (k < 4) {
                // s runs from 2 to 17, filling columns 2..17 in four groups of int, int, int,
                // unsigned byte.
                questRewards[i1][s++] = rewardsStream.readInt();
                questRewards[i1][s++] = rewardsStream.readInt();
                questRewards[i1][s++] = rewardsStream.readInt();
                questRewards[i1][s++] = rewardsStream.readUnsignedByte();
                ++k;
            }
            ++i1;
        }

    }
}
