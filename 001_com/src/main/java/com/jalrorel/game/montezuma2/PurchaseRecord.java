/*
 * Holds one purchase's status, ids, signature, timestamp and payload, and writes or reads them as
 * a fixed sequence of data-stream fields, so read must mirror write's order exactly.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PurchaseRecord extends PurchaseData
{
    public PurchaseRecord(int status, String productId, String orderId, String signature, long timestamp, String developerPayload)
    {
        this.status = status;
        this.productId = productId;
        this.orderId = orderId;
        this.signature = signature;
        this.timestamp = timestamp;
        this.developerPayload = developerPayload;
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeInt(status);
        // writeUTF cannot take null, so each string goes through Utils.encodeNullable here and
        // back through decodeNullable in read.
        out.writeUTF(Utils.encodeNullable(productId));
        out.writeUTF(Utils.encodeNullable(orderId));
        out.writeUTF(Utils.encodeNullable(signature));
        out.writeLong(timestamp);
        out.writeUTF(Utils.encodeNullable(developerPayload));
    }
        
    public static final PurchaseRecord read(DataInputStream in) throws IOException
    {
        // Java evaluates these arguments left to right, matching write's order: status, three
        // strings, timestamp, payload.
        return new PurchaseRecord(
                in.readInt(),
                Utils.decodeNullable(in.readUTF()),
                Utils.decodeNullable(in.readUTF()),
                Utils.decodeNullable(in.readUTF()),
                in.readLong(),
                Utils.decodeNullable(in.readUTF())
                );
    }
}
