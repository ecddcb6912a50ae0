package com.evredex.swappmarket.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-out user sees the login panel instead of the comment box, and its button opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutCommentTest {

    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        Activity comments = CommentScreens.openComments(CommentScreens.firstApp());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.layout_check_login).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.layout_comment).getVisibility());

        comments.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
