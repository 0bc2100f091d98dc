/*
 * Holds one purchase and converts it to and from the binary record that BillingManager saves.
 */
package javax.microedition.marketbilling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.AppUtils;

public class Purchase extends PurchaseBase {
    public Purchase(int purchaseState, String notificationId, String productId,
    		String orderId, long purchaseTime, String developerPayload) {
    	this.purchaseState = purchaseState;
    	this.notificationId = notificationId;
    	this.productId = productId;
    	this.orderId = orderId;
    	this.purchaseTime = purchaseTime;
    	this.developerPayload = developerPayload;
    }
    
    /**
     * Field order here must match read exactly. Null strings go through toNullMarker because
     * writeUTF cannot take null.
     */
    public void write(DataOutputStream dos) throws IOException
    {
    	dos.writeInt(purchaseState);
    	dos.writeUTF(AppUtils.toNullMarker(notificationId));
    	dos.writeUTF(AppUtils.toNullMarker(productId));
    	dos.writeUTF(AppUtils.toNullMarker(orderId));
    	dos.writeLong(purchaseTime);
    	dos.writeUTF(AppUtils.toNullMarker(developerPayload));
    }
    
    /**
     * Java evaluates constructor arguments left to right, so these reads follow the order write
     * uses.
     */
    public static final Purchase read(DataInputStream dis) throws IOException
    {
    	return new Purchase(
    			dis.readInt(),
        		AppUtils.fromNullMarker(dis.readUTF()),
        		AppUtils.fromNullMarker(dis.readUTF()),
        		AppUtils.fromNullMarker(dis.readUTF()),
        		dis.readLong(),
        		AppUtils.fromNullMarker(dis.readUTF())
    			);
    }
}
