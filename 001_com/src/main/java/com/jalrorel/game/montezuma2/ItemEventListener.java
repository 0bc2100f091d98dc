package com.jalrorel.game.montezuma2;

/**
 * Notified with the store and record id whenever a record is added, updated or removed.
 */
public interface ItemEventListener {
    void onItemAdded(FileRecordStore recordStore, int recordId);

    void onItemUpdated(FileRecordStore recordStore, int recordId);

    void onItemRemoved(FileRecordStore recordStore, int recordId);
}
