package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home opens the profile with the stand-in's data; the user edits the name and saves it, picks
 * an avatar picture, which is uploaded and becomes the avatar, and logs out, back to a new home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsProfileTest {
    @Test
    public void profileEditsSavesAndLogsOut() throws Exception {
        Device device = new Device();
        device.start();
        standin.RewardsServer server = Device.REWARDS;
        RewardsHomeTest.register(device, "anna@example.com");
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "entryPersonal");
        assertTrue(device.waitFor(() -> device.top() instanceof PersonalActivity, 10000));
        Activity personal = device.top();
        assertTrue("the profile came", device.waitFor(() -> "anna@example.com".equals(
                ((TextView) personal.findViewById(RewardsFlyerTest.id("personalMail"))).getText().toString()), 10000));

        assertTrue("its country and city are chosen", device.waitFor(() -> "Germany".equals(shown(personal, "personalCountry"))
                && "Berlin".equals(shown(personal, "personalCity")), 10000));

        RewardsHomeTest.tap(device, "personalName");
        device.step("type Anna");
        device.step("key ENTER");
        shadowOf(personal).clickMenuItem(RewardsFlyerTest.id("mainMenuSave"));
        assertTrue("the stand-in keeps the name", device.waitFor(() -> "Anna".equals(server.profile("anna@example.com").optString("n")), 10000));
        device.shot(new File("target/shots/rewards-profile.png"));

        File picture = new File(personal.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(personal).clickMenuItem(RewardsFlyerTest.id("mainMenuChooseAvater"));
        Intent pick = shadowOf(personal).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the avatar is the user's", device.waitFor(() -> server.profile("anna@example.com").has("av"), 10000));

        shadowOf(personal).clickMenuItem(RewardsFlyerTest.id("mainMenuLogout"));
        assertFalse("logged out", TelbeVio.isAuthorized());
        assertTrue("a new home", device.waitFor(() -> device.top() instanceof EntryActivity
                && device.top().findViewById(RewardsFlyerTest.id("butLogin")) != null, 10000));
        device.stop();
    }

    /** The text a NotifiedTextView shows. */
    private static String shown(Activity a, String id) {
        ViewGroup layout = (ViewGroup) a.findViewById(RewardsFlyerTest.id(id)).findViewById(RewardsFlyerTest.id("layout"));
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }
}
