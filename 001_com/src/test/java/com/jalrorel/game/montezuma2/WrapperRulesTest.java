package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths under the wrapper's jobs: screen choice, record stores, connector. */
@RunWith(RobolectricTestRunner.class)
public class WrapperRulesTest {
    @Before
    public void host() {
        AppCtrl.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void screenIsScaledDownToTheBaseSizeAndTooSmallIsRefused() {
        AppCtrl.chooseScreen(800, 480);
        assertFalse(AppCtrl.scaleEnabled);
        assertEquals(800, AppCtrl.screenWidth);
        assertEquals("s16/", AppCtrl.resourcePrefix);
        AppCtrl.chooseScreen(320, 240);
        assertTrue(AppCtrl.scaleEnabled);
        assertEquals(480, AppCtrl.screenWidth);
        assertEquals(360, AppCtrl.screenHeight);
        assertEquals("s12/", AppCtrl.resourcePrefix);
        AppCtrl.chooseScreen(200, 150);
        assertEquals(-1, AppCtrl.screenProfile);
    }

    @Test
    public void recordStoreRefusesBadIdsClosedStoresAndMissingStores() throws Exception {
        RecordStore rs = RecordStore.open("rules", true);
        int id = rs.addRecord(new byte[] {7}, 0, 1);
        rs.setRecord(id, new byte[] {8, 9}, 0, 2);
        assertArrayEquals(new byte[] {8, 9}, rs.readRecord(id));
        try {
            rs.readRecord(id + 1);
            fail();
        } catch (InvalidRecordIdException e) {
        }
        rs.close();
        try {
            rs.getNumRecords();
            fail();
        } catch (StoreClosedException e) {
        }
        RecordStore.deleteStore("rules");
        try {
            RecordStore.open("rules", false);
            fail();
        } catch (StoreNotFoundException e) {
        }
    }

    @Test
    public void aFormsItemListenerHearsNoTextThatTheProgramSets() {
        WidgetContainer form = new WidgetContainer("Name");
        final TextScreen label = new TextScreen(null, "0 letters");
        form.addChild(label);
        final int[] heard = {0};
        form.setListener(new WidgetListener() {
            public void onChanged(Widget2 widget) {
                heard[0]++;
                label.setMessage(heard[0] + " letters");
            }
        });
        label.setMessage("3 letters");
        assertEquals(0, heard[0]);
    }

    @Test
    public void connectorRefusesSmsBadUrlsAndBadModes() throws Exception {
        assertNull(HttpConnector.open("sms://+123"));
        try {
            HttpConnector.open("no url at all");
            fail();
        } catch (BadUrlException e) {
        }
        try {
            HttpConnector.open("http://127.0.0.1/", 4);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
