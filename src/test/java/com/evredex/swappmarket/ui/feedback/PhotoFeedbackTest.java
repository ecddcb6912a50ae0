package com.evredex.swappmarket.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.FeedBackActivity;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.CommentCommands;

/** A photo picked from the album through the upload dialog goes with the feedback's text to the server, as a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedbackTest {

    @Test
    public void feedbackCarriesThePickedPhoto() throws Exception {
        MarketHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);

        Activity feedback = Screens.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        RecyclerView photos = (RecyclerView) feedback.findViewById(R.id.feedback_recyclerview);
        photos.getChildAt(0).findViewById(R.id.feedback_to_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) feedback).getSupportFragmentManager()
                .findFragmentByTag("UploadHeadDialog");
        assertNotNull(dialog);
        viewWithText(dialog.getView(), "从相册选择").performClick();

        ShadowActivity.IntentForResult album = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(feedback).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        MarketHost.await("the thumbnail", () -> photos.getAdapter().getItemCount() == 2, 30);
        MarketHost.await("the compressed photo", () -> imagesReady(feedback) == 1, 30);

        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("截图里的按钮点不动");
        feedback.findViewById(R.id.btn_submit).performClick();

        MarketHost.await("the feedback", feedback::isFinishing, 30);
        List<Common.FeedbackReq> sent = CommentCommands.of(MarketHost.server()).feedbacks();
        assertEquals(1, sent.size());
        assertEquals("截图里的按钮点不动", sent.get(0).getContent());
        assertEquals(1, sent.get(0).getImagesCount());
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(sent.get(0).getImages(0).toByteArray()));
        assertEquals(64, photo.getWidth());
        assertEquals(48, photo.getHeight());
    }

    /** The photos whose compressed bytes the screen holds: it sends only those. */
    private static int imagesReady(Activity feedback) {
        try {
            Field bytes = FeedBackActivity.class.getDeclaredField("imageBytes");
            bytes.setAccessible(true);
            return ((List<?>) bytes.get(feedback)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
