/*
 * Keeps one process-wide billing entry point built on BillingService. startService creates the
 * service and must run before getInstance, which registers the observer and, when billing is
 * supported, loads saved purchases or else restores transactions. Purchases live in a static
 * Vector that also serves as the lock for loading, saving and BillingService's updates. They are
 * persisted as one record in a RecordStore named from the device id plus a fixed seed.
 * startIntentSender launches the market's purchase screen through the activity.
 */
package javax.microedition.marketbilling;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.lcdui.TextFont;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.recordstore.RecordStore;

public class BillingManager implements BillingApi {
	/**
	 * Decoded by TextFont.readUtfBytes and appended to the device id to form the record store
	 * name.
	 */
	private static final byte[] storageKeySeed = {
		0x00, 0x0a, 0x43, 0x38, 0x39, 0x46, 0x79, 0x44, 0x63, 0x34, 0x37, 0x37
	};
	
	/**
	 * Overwritten by the first byte read in loadPurchases; savePurchases always writes 1.
	 */
	private static byte storageVersion = 0;
	
	protected static BillingManager instance = null;
	protected static BillingService service = null;
	
	public static PurchaseObserver observer = null;
	
	private static Method startIntentSenderMethod = null;
	/**
	 * This single argument array is reused by every startIntentSender call.
	 */
	private static Object[] startIntentSenderArgs = new Object[5];
	private static final Class[] startIntentSenderParamTypes = { IntentSender.class, Intent.class, int.class, int.class, int.class };
	
	protected final static Vector<Purchase> purchases = new Vector<Purchase>();
	private static Hashtable<String,Integer> productIds = new Hashtable<String,Integer>();
	
	private static boolean dirty = true;
	
	/**
	 * While true, savePurchases deletes the store without writing a new one. RestoreTransactions
	 * sets it when constructed and clears it on RESULT_OK.
	 */
	protected static boolean restoring = false;
	
	/**
	 * Returns 8 when no service is running, the same code BillingService gives for a request it
	 * could not send.
	 */
	public int requestPurchase(String productId, String developerPayload) {
		if(service != null)
		{
			return service.requestPurchase(productId, developerPayload);
		}
		return 8;
	}
	
	public void release() {
		clearInstance();
	}
	
	/**
	 * Only the first call does anything, and AppCtrl.activity must already be set.
	 */
	public static final void startService() {
		if(service == null)
		{
			service = new BillingService();
			service.attachContext(AppCtrl.activity);
			findStartIntentSender();
		}
	}
	
	public static final void stopService() {
		if(service != null)
		{
			service.unbind();
			service = null;
			observer = null;
		}
	}
	
	/**
	 * Returns null when the service has not been started or billing is unsupported. The observer
	 * is replaced on every call, even when an existing instance is returned.
	 */
	public static final BillingApi getInstance(PurchaseObserver observer) {
		if(service != null)
		{
			BillingManager.observer = observer;
			if(instance != null)
				return instance;
			
			instance = new BillingManager();
			if(isSupported()) {
				if(!loadPurchases())
				{
					// restore transactions if none saved
					service.restoreTransactions();
				}
				return instance;
			}
		}
		return null;
	}

	/**
	 * Purchases are saved before the instance and observer are dropped.
	 */
	private static final void clearInstance() {
		savePurchases();
		instance = null;
		BillingManager.observer = null;
	}
	
	private static final boolean isSupported() {
		return service != null && service.checkBillingSupported();
	}
	
	/**
	 * When the lookup fails the method stays null and startIntentSender falls back to
	 * PendingIntent.send.
	 */
	@SuppressWarnings("unchecked")
	private static void findStartIntentSender() {
		try {
			startIntentSenderMethod = AppCtrl.activity.getClass().getMethod("startIntentSender", startIntentSenderParamTypes);
		} catch (SecurityException nsme) {
			startIntentSenderMethod = null;
		} catch (NoSuchMethodException nsme) {
			startIntentSenderMethod = null;
		}
	}
	
	/**
	 * Reads the layout savePurchases writes: a version byte, an int count, then count Purchase
	 * records. Any exception, including a missing store, returns false. The list is cleared only
	 * after the record is read, so a failed open leaves it untouched. A stored count of 0 returns
	 * true with an empty list, which skips the restore in getInstance.
	 */
	private static final boolean loadPurchases()
	{
		synchronized (purchases) {
			RecordStore rs = null;
			byte[] data;
			try {
				rs = RecordStore.openRecordStore(storageKey(), false);
				data = rs.readRecordBytes(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				purchases.clear();
				dirty = true;
				storageVersion = dis.readByte();
				int count = dis.readInt();
				if(count > 0)
				{
					for(int i=0; i<count; ++i)
					{
						Purchase purchase = Purchase.read(dis);
						purchases.add(purchase);
					}
				}
				AppUtils.closeInputStream(dis);
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				AppUtils.closeStore(rs);
			}
		}
	}
	
	/**
	 * Always deletes the old store first. If writing then fails, or restoring is set, no record
	 * remains until the next successful save.
	 */
	protected static final void savePurchases()
	{
		synchronized (purchases) {
			try {
				RecordStore.deleteStore(storageKey());
			} catch (Exception e) {
			}
			if(!restoring)
			{
				RecordStore rs = null;
				ByteArrayOutputStream baos;
				DataOutputStream dos;
				try {
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					dos.writeByte(1);
					int count = purchases.size();
					dos.writeInt(count);
					if(count > 0)
					{
						Enumeration<Purchase> pe = purchases.elements();
						while(pe.hasMoreElements())
						{
							Purchase pd = pe.nextElement();
							pd.write(dos);
						}
					}
					byte[] data = baos.toByteArray();
					AppUtils.closeOutputStream(dos);
					rs = RecordStore.openRecordStore(storageKey(), true);
					rs.addRecord(data, 0, data.length);
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					AppUtils.closeStore(rs);
				}
			}
		}
	}
	
	private static final String storageKey()
	{
		return AppUtils.getDeviceId5() + TextFont.readUtfBytes(storageKeySeed, true);
	}
	
	protected static void onRestoreResult(boolean success)
	{
		
	}

	/**
	 * The purchase is stored even without an observer. The return value is the observer's answer,
	 * and false when there is no observer or it throws.
	 */
	protected static boolean addPurchase(Purchase pd) {
		dirty = true;
		purchases.add(pd);
		try {
			if(observer != null)
				return observer.onPurchaseState(pd.purchaseState, pd.productId, pd.orderId, pd.purchaseTime, pd.developerPayload);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up the activity's startIntentSender(IntentSender, Intent, int, int, int) by reflection
	 * and calls it with all three flag ints set to 0. Errors from either path are ignored.
	 */
	protected static void startIntentSender(PendingIntent pendingIntent, Intent intent) {
		if (startIntentSenderMethod != null) {
			// Start the purchase flow through the activity's startIntentSender
			try {
				startIntentSenderArgs[0] = pendingIntent.getIntentSender();
				startIntentSenderArgs[1] = intent;
				startIntentSenderArgs[2] = Integer.valueOf(0);
				startIntentSenderArgs[3] = Integer.valueOf(0);
				startIntentSenderArgs[4] = Integer.valueOf(0);
				startIntentSenderMethod.invoke(AppCtrl.activity, startIntentSenderArgs);
			} catch (Exception e) {
				// ignore
			}
		} else {
			// No startIntentSender available: send the pending intent directly
			try {
				pendingIntent.send(AppCtrl.activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}
}
