/*
 * Callbacks that report a record added, updated or removed in a RecordStore, by record id.
 */
package com.jalrorel.game.montezuma2;

public interface ItemEventListener {
    void onItemAdded(RecordStore recordStore, int recordId);

    void onItemUpdated(RecordStore recordStore, int recordId);

    void onItemRemoved(RecordStore recordStore, int recordId);
}
