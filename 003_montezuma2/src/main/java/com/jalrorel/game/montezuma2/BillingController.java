/*
 * Keeps process-wide billing state around a BillingService. initialize creates the service and
 * looks up startIntentSender on the activity by reflection; getInstance connects and loads saved
 * pending purchases, or asks the service to restore transactions when nothing can be loaded.
 * postPurchase appends each record to the shared pendingPurchases vector and hands it to the
 * current observer. saveState and loadState write and read that vector as one RecordStore record
 * under a device-derived key, both synchronized on the vector. release saves and drops the
 * instance, and shutdown unbinds the service; getInstance returns null until initialize has run
 * and again after shutdown.
 */
package com.jalrorel.game.montezuma2;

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

/**
 * Billing controller that keeps pending purchases and stores them between sessions.
 */
public final class BillingController implements Billing {

    /*
     * Encoded suffix of the storage key, decoded by SaltCipher.
     */
    private static final byte[] saltBytes = new byte[]
    {0, 10, 67, 56, 57, 70, 121, 68, 99, 52, 55, 55};

    /*
     * BillingController is a singleton which is created on demand once the
     * BillingService is running.
     */
    private static BillingController instance = null;
    /**
     * Null until initialize and again after shutdown; getInstance and checkBilling both test it
     * before use.
     */
    private static BillingService billingService = null;
    /**
     * Replaced on every getInstance call, even when the singleton already exists, and cleared by
     * release and shutdown.
     */
    public static PurchaseObserver purchaseObserver = null;

    // Context.startIntentSender, looked up by reflection
    private static Method startIntentSenderMethod = null;
    /**
     * One array reused by every startIntentSender call, so its slots are overwritten in place each
     * time.
     */
    private static Object[] invokeArgs = new Object[5];
    private static final Class[] startIntentSenderParams = new Class[]
            { IntentSender.class, Intent.class, int.class, int.class, int.class };

    /**
     * Also the lock object for saveState and loadState, so a save and a load never interleave.
     */
    protected static final Vector pendingPurchases = new Vector();
    /**
     * When true, saveState still deletes the stored record but writes nothing new.
     */
    protected static boolean skipSave;

    static {
        new Hashtable();
        skipSave = false;
    }

    /**
     * Starts the intent sender of the given pending intent, through
     * startIntentSender when it was found, else by sending the pending intent.
     */
    protected static void startIntentSender(PendingIntent pendingIntent, Intent intent) {
        // The reflected method is null when the lookup in initialize failed, and the fallback then
        // sends the PendingIntent directly.
        if (startIntentSenderMethod != null) {
            try {
                // Argument order matches Context.startIntentSender(IntentSender, Intent,
                // flagsMask, flagsValues, extraFlags); the three flags are boxed zeros, and any
                // invocation error is swallowed.
                invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = intent;
                invokeArgs[2] = 0;
                invokeArgs[3] = 0;
                invokeArgs[4] = 0;
                startIntentSenderMethod.invoke(AppCtrl.activity, invokeArgs);
            } catch (Exception ex) {
            }
        } else {
            try {
                // Request code 0; a cancelled intent is silently ignored.
                pendingIntent.send(AppCtrl.activity, 0/*code*/, intent);
            } catch (PendingIntent.CanceledException ex) {
            }
        }
    }

    public final static Billing getInstance(PurchaseObserver observer) {
        if (billingService == null) return null;
        // Set before the instance check so a second caller replaces the first observer.
        purchaseObserver = observer;
        if (instance != null) return instance;
        // The instance is stored before connecting, so when connect fails this call returns null
        // but a later call returns the stored instance without connecting again.
        instance = new BillingController();
        if (billingService != null && billingService.connect()) {
            // A missing or unreadable saved record makes loadState return false, which triggers a
            // restore from the billing service.
            if (!loadState()) billingService.restoreTransactions();
            return instance;
        }
        return null;
    }

    /**
     * The record is queued before the observer is asked, so it stays pending whatever the observer
     * returns; the result is false with no observer or when the observer throws.
     */
    protected static boolean postPurchase(PurchaseRecord purchaseRecord) {
        pendingPurchases.add(purchaseRecord);
        boolean accepted = false;
        try {
            if (purchaseObserver != null) {
                accepted = purchaseObserver.handleChoice
                (
                        purchaseRecord.code, purchaseRecord.productId,
                        purchaseRecord.payload, purchaseRecord.signature
                );
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return accepted;
    }

    /**
     * Creates the {@link BillingService} and looks up startIntentSender.
     */
    public final static void initialize() {
        if (billingService == null) {
            billingService = new BillingService();
            billingService.setContext(AppCtrl.activity);
            try {
                startIntentSenderMethod = AppCtrl.activity.getClass().getMethod
                        (
                                "startIntentSender",
                                startIntentSenderParams
                        );
            } catch (SecurityException e) {
                startIntentSenderMethod = null;
            } catch (NoSuchMethodException e) {
                startIntentSenderMethod = null;
            }
        }
    }

    /**
     * Stops the {@link BillingService} and drops the observer.
     */
    public final static void shutdown() {
        if (billingService != null) {
            billingService.unbind();
            billingService = null;
            purchaseObserver = null;
        }
    }

    protected final static void saveState() {
        synchronized (pendingPurchases) {
            // first try to delete all previously saved records
            try {
                // Deleting first means a failed write below leaves no stored record rather than an
                // old one.
                RecordStore.delete(getStorageKey());
            } catch (Exception e) { }
            if (skipSave) return;

            // second try to save actual state
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // Layout: header byte, int count, then per record int code, UTF order id, product
                // id, payload, long timestamp, UTF signature; loadState must read the fields in
                // exactly this order.
                dos.writeByte(1); // header byte, skipped on load

                // write pending purchases
                final int purchaseCount = pendingPurchases.size();
                dos.writeInt(purchaseCount);
                if (purchaseCount > 0) {
                    Enumeration e = pendingPurchases.elements();
                    while (e.hasMoreElements()) {
                        PurchaseRecord purchaseRecord = (PurchaseRecord) e.nextElement();
                        dos.writeInt(purchaseRecord.code);
                        // Strings pass through toNullMarker here and back through fromNullMarker
                        // in loadState.
                        dos.writeUTF(StringCodec.toNullMarker(purchaseRecord.orderId));
                        dos.writeUTF(StringCodec.toNullMarker(purchaseRecord.productId));
                        dos.writeUTF(StringCodec.toNullMarker(purchaseRecord.payload));
                        dos.writeLong(purchaseRecord.timestamp);
                        dos.writeUTF(StringCodec.toNullMarker(purchaseRecord.signature));
                    }
                }
                byte[] data = bos.toByteArray();
                StringCodec.closeQuietly(dos);
                // Opened with creation allowed and given one record, which loadState reads back
                // with readFirst.
                RecordStore store = RecordStore.open(getStorageKey(), true);
                store.append(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final static boolean loadState() {
        synchronized (pendingPurchases) {
            try {
                RecordStore store = RecordStore.open(getStorageKey(), false);
                byte[] data = store.readFirst(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                // Cleared only after the record was read, so a missing store leaves the current
                // list untouched; a parse failure after this point leaves it partly filled.
                pendingPurchases.clear();
                dis.readByte(); // header byte
                // read pending purchases
                final int purchaseCount = dis.readInt();
                if (purchaseCount > 0) {
                    for (int i = 0; i < purchaseCount; i++) {
                        PurchaseRecord purchaseRecord = new PurchaseRecord
                                (
                                        dis.readInt(), /*purchase code*/
                                        StringCodec.fromNullMarker(dis.readUTF()), /*order id*/
                                        StringCodec.fromNullMarker(dis.readUTF()), /*product id*/
                                        StringCodec.fromNullMarker(dis.readUTF()), /*payload*/
                                        dis.readLong(), /*timestamp*/
                                        StringCodec.fromNullMarker(dis.readUTF()) /*signature*/
                                );
                        pendingPurchases.add(purchaseRecord);
                    }
                }
                StringCodec.closeQuietly(dis);
                return true;
            } catch (Exception e) {
                // Any failure, including a missing store, reports false so getInstance falls back
                // to restoring transactions.
                return false;
            }
        }
    }

    private final static String getStorageKey() {
        // Device id plus the decoded suffix; changing either makes previously saved purchases
        // unreachable.
        return StringCodec.getDeviceId2() + SaltCipher.transform(saltBytes, true);
    }

    /**
     * Forwards to the {@link BillingService}; 8 when the service is not running.
     */
    @Override
    public final int checkBilling(String productId, String itemCode) {
        // Returns 8 without a running service.
        return (billingService != null)
                ? billingService.checkBilling(productId, itemCode)
                : 8;
    }

    @Override
    public final void release() {
        // State is saved before the instance is dropped; the service stays bound until shutdown.
        saveState();
        instance = null;
        purchaseObserver = null;
    }
}
