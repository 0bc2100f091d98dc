package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;


import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;

/**
 * An award earned in a level shows in Awards and is shared from there: its share panel opens a social
 * network's share link, and sends the friend SMS to a contact picked from the phone book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShareTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    /** A finger on the panel, until what it does shows: it stays down for a few frames, as the panel reads one event a frame. */
    void press(int x, int y, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            device.touch(MotionEvent.ACTION_DOWN, x, y);
            device.idle(300);
            device.touch(MotionEvent.ACTION_UP, x, y);
            device.waitFor(done, 3000);
        }
    }

    static boolean formShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && Device.find(d.getWindow().getDecorView(), text) != null;
    }

    View form(String text) {
        device.waitFor(() -> formShows(text), 5000);
        return Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void awardIsSharedByLinkAndBySmsToAPickedContact() throws Exception {
        quest.toMap();
        quest.winLevel(0);
        int award = 0;
        while (award < AchievementMenu.achievementState.length && AchievementMenu.achievementState[award][0] == 0) {
            award++;
        }
        assertTrue("level 1 earns an award", award < AchievementMenu.achievementState.length);
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));
        assertTrue(quest.tap(197, 291, () -> Device.gameScreen() instanceof AchievementMenu));
        AchievementMenu awards = (AchievementMenu) Device.gameScreen();
        assertTrue("the Won tab", quest.tap(400, 72, () -> awards.currentTab == 1));
        assertEquals("the earned award heads the Won list", award, ((int[]) Quest.get(awards, "visibleIndices"))[0]);
        device.step("wait 500");
        device.shot(new File("target/shots/share-awards-won.png"));
        assertTrue("the award's share panel", quest.tap(400, 115, () -> Device.popup() instanceof ChapterBanner));
        device.step("wait 1000");
        device.shot(new File("target/shots/share-panel.png"));

        press(219, 291, () -> shadowOf(device.activity()).peekNextStartedActivity() != null);
        Intent link = shadowOf(device.activity()).getNextStartedActivity();
        assertNotNull("the network's share link is opened", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://vkontakte.ru/share.php?url=" + URLEncoder.encode(LocalizedStrings.get("SOCIALNET_URL_ACH") + award + "&lang=en", "UTF-8"),
                link.getDataString());

        press(489, 291, () -> formShows(" . . . "));
        View pick = form(" . . . ");
        assertNotNull("the number form offers the phone book", pick);
        device.shot(new File("target/shots/share-sms-form.png"));
        // the phone book answers with this contact's number
        shadowOf(device.activity().getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return Contacts.Phones.NUMBER.equals(column) ? 0 : -1;
            }

            public String getString(int column) {
                return "+15550123";
            }

            public void close() {
            }
        });
        while (shadowOf(device.activity()).getNextStartedActivity() != null) {
        }
        pick.performClick();
        assertTrue("the contact picker opens", device.waitFor(() -> shadowOf(device.activity()).peekNextStartedActivity() != null, 5000));
        Intent picker = shadowOf(device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(device.activity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.Phones.CONTENT_URI, "1")));
        device.step("wait 500");
        device.shot(new File("target/shots/share-sms-picked.png"));
        form(LocalizedStrings.get("T104")).performClick();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue("the SMS goes out", device.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
        assertEquals("+15550123", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(LocalizedStrings.get("FRNDT"), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        // the radio reports it sent
        sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(Activity.RESULT_OK);
        assertNotNull("the game says it was sent", form(LocalizedStrings.get("sms_ok")));
        device.shot(new File("target/shots/share-sms-sent.png"));
        form(LocalizedStrings.get("T104")).performClick();
        device.step("wait 500");
        device.stop();

        // the share statistics: one share by SMS (counter 0) and one by the first network
        DataInputStream stats = new DataInputStream(new ByteArrayInputStream(RecordStore.open("st_data", false).readRecord(1)));
        stats.readLong();
        assertEquals(1, stats.readLong());
        assertEquals(1, stats.readLong());
    }
}
