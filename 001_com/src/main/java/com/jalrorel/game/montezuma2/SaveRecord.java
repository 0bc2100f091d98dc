/*
 * Per-level save entry that converts to and from a byte array through DataBuffer. The byte
 * constructor reads the fields in exactly the order toBytes writes them, so the two must change
 * together.
 */
package com.jalrorel.game.montezuma2;

public class SaveRecord {
	public String name;
	public String sessionKey;
	public int level;
	public int stars;
	public String bestTime;
	public String bestScore;
	public boolean unlocked;
	public boolean completed;
	public int bestMoves;
	public int bestCombo;
	public int bestTimeMs;
	
	public SaveRecord(String name, int nom) {
		this.name = name;
		// A new record gets a random session key as a decimal string; -1 and "-" mark best values
		// not yet set.
		sessionKey = new Integer(MathUtil.randomInt(100000)).toString();
		level = nom;
		stars = 0;
		bestTime = "-";
		bestScore = "-";
		unlocked = false;
		completed = false;
		bestMoves = -1;
		bestCombo = -1;
		bestTimeMs = -1;
	}
	public SaveRecord(byte[] data){
		DataBuffer buff = new DataBuffer(data);
		name = buff.readString();
		sessionKey = buff.readString();
		// level and stars are stored as one byte and read back unsigned, so only 0 to 255 survive
		// a round trip: 300 is written and read as 44.
		level = buff.readUnsignedByte();
		stars = buff.readUnsignedByte();
		bestTime = buff.readString();
		bestScore = buff.readString();
		unlocked = buff.readBoolean();
		completed = buff.readBoolean();
		bestMoves = buff.readInt();
		bestCombo = buff.readInt();
		bestTimeMs = buff.readInt();
	}
	public byte[] toBytes() {
		DataBuffer buffer = new DataBuffer(318);
		buffer.writeString(name);
		buffer.writeString(sessionKey);
		buffer.writeByte((byte)level);
		buffer.writeByte((byte)stars);
		buffer.writeString(bestTime);
		buffer.writeString(bestScore);
		buffer.writeBoolean(unlocked);
		buffer.writeBoolean(completed);
		buffer.writeInt(bestMoves);
		buffer.writeInt(bestCombo);
		buffer.writeInt(bestTimeMs);
		return buffer.toByteArray();
	}
}
