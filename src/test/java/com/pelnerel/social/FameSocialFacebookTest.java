/*
 * Drives FameSocialFacebook's post, from the game's frame to an uploaded photo. Each test clears
 * the active Session and starts the game. postImage opens a dialog with the post text and a
 * preview. Pressing post signs in when needed and uploads, and the upload writes a PNG and its
 * message as a .txt file of the same name in the app's facebook folder. post compares that
 * folder's .txt files before and after to find the one new message, checks that its photo decodes,
 * and returns the message text.
 */
package com.pelnerel.social;

import static com.pelnerel.main.Device.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.pelnerel.main.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FameSocialFacebookTest {
    @Rule
    public final Device device = new Device();

    private FameSocialFacebook facebook;

    @Before
    public void start() throws Exception {
        // Clearing the active Session makes each test begin signed out.
        Session.setActiveSession(null);
        device.start();
        facebook = new FameSocialFacebook(device.activity);
    }

    /** Runs postImage until its dialog shows. */
    private AlertDialog openDialog() throws Exception {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        facebook.postImage();
        // The dialog counts as shown once the latest dialog differs from the one that was showing
        // before postImage.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Posts the text through the dialog and gives the message of the photo that landed. */
    private String post(String text) throws Exception {
        File folder = new File(device.activity.getFilesDir(), "facebook");
        List<File> before = messages(folder);
        AlertDialog dialog = openDialog();
        ((TextView) dialog.findViewById(R.id.post_facebook_text)).setText(text);
        dialog.findViewById(R.id.post_facebook_post).performClick();
        // waitUntil idles the main looper, which is where the upload's callback runs.
        waitUntil(() -> facebook.postState == ProcessState.TASK_DONE);
        assertEquals(ProcessState.TASK_DONE, facebook.authState);
        List<File> landed = messages(folder);
        landed.removeAll(before);
        assertEquals(1, landed.size());
        File message = landed.get(0);
        // The photo has the message's name with .png in place of .txt, as the upload writes the
        // pair.
        File photo = new File(message.getParent(), message.getName().replace(".txt", ".png"));
        byte[] png = Files.readAllBytes(photo.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        return new String(Files.readAllBytes(message.toPath()), "UTF-8");
    }

    private static List<File> messages(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
        // listFiles gives null while the folder doesn't exist yet, as before the first post.
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    @Test
    public void postShowsTheDialogAndUploadsTheFrameWithTagAndLink() throws Exception {
        AlertDialog dialog = openDialog();
        assertEquals(SocialShare.getPostTextFacebook(), ((TextView) dialog.findViewById(R.id.post_facebook_text)).getText().toString());
        ImageView preview = dialog.findViewById(R.id.post_facebook_image);
        // 540 is half of Device.WIDTH, which is 1080.
        assertEquals(540, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        dialog.cancel();

        // The message is the typed text, followed by the tag and the link on lines of their own.
        assertEquals("My drawing\n#drawem\nhttp://app.example", post("My drawing"));
    }

    @Test
    public void textWithTagAndLinkIsPostedUnchanged() throws Exception {
        // Text that already holds the tag and the link is posted as typed, with nothing added.
        assertEquals("#drawem at http://app.example", post("#drawem at http://app.example"));
    }

    @Test
    public void cancelResetsBothStatesAndClosesTheDialog() throws Exception {
        AlertDialog dialog = openDialog();
        dialog.findViewById(R.id.post_facebook_cancel).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals(ProcessState.TASK_NOT_STARTED, facebook.authState);
        assertEquals(ProcessState.TASK_NOT_STARTED, facebook.postState);
    }

    @Test
    public void secondPostWithTheSessionOpenSkipsSignIn() throws Exception {
        // The first post opens the session. After the second post the same session is still
        // active, so no new sign-in replaced it.
        post("First");
        Session session = Session.getActiveSession();
        // Each share starts from a new FameSocialFacebook, as the README shows; the session outlives it.
        facebook = new FameSocialFacebook(device.activity);
        assertEquals("Second\n#drawem\nhttp://app.example", post("Second"));
        assertSame(session, Session.getActiveSession());
    }
}
