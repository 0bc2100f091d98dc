/*
 * Holds one save record and turns it into bytes and back with ByteStream. The byte constructor
 * reads fields in the order toBytes writes them: title, token, level, stars, region, tag, two
 * flags, then three ints. Any change must therefore be made to both. A new slot gets a random
 * numeric token below 100000 as a string, "-" placeholders and -1 for the three score fields.
 */
package unnamed;

public class SaveSlot {
    public String title;
    public String token;
    public int level;
    public int stars;
    public String region;
    public String tag;
    public boolean unlocked;
    public boolean muted;
    public int score;
    public int rank;
    public int best;

    public SaveSlot(final String title, final int level) {
        this.title = title;
        this.token = new Integer(MathUtil.nextRandom(100000)).toString();
        this.level = level;
        this.stars = 0;
        this.region = "-";
        this.tag = "-";
        this.unlocked = false;
        this.muted = false;
        this.score = -1;
        this.rank = -1;
        this.best = -1;
    }

    public SaveSlot(byte[] data) {
        ByteStream in = new ByteStream(data);
        this.title = in.readString();
        this.token = in.readString();
        this.level = in.readUnsignedByte();
        this.stars = in.readUnsignedByte();
        this.region = in.readString();
        this.tag = in.readString();
        this.unlocked = in.readBoolean();
        this.muted = in.readBoolean();
        this.score = in.readInt();
        this.rank = in.readInt();
        this.best = in.readInt();
    }

    public byte[] toBytes() {
        ByteStream out = new ByteStream(318);
        out.writeString(this.title);
        out.writeString(this.token);
        // Only the low 8 bits are written, so a level of 300 is saved as 44.
        out.writeByte((byte)this.level);
        out.writeByte((byte)this.stars);
        out.writeString(this.region);
        out.writeString(this.tag);
        out.writeBoolean(this.unlocked);
        out.writeBoolean(this.muted);
        out.writeInt(this.score);
        out.writeInt(this.rank);
        out.writeInt(this.best);
        return out.toByteArray();
    }
}
