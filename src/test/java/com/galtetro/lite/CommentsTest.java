/*
 * Drives the comments screen and the like button of an audio's details through AppHost, on a
 * 360x640 dp xhdpi screen drawn with native graphics. Most tests reach the comments from the
 * podcast's audio details, then poll with AppHost.idleUntil for rows, the Publicar button or a
 * toast, because jobs and loaders answer only while the main looper is idled. One test builds
 * CommentsActivity by hand so that the permission answer arrives before the activity resumes.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.lite.api.GetCommentPermissionJob;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.ui.CommentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsTest extends HostedTest {

    private static final String PODCAST = "Mañanas en la radio";

    /**
     * Opens the audio's details, taps its comments count and opens the activity that tap started;
     * root then points at the comments window, which the later text lookups use.
     */
    private Activity openComments(String audio) throws Exception {
        start();
        openDetails(PODCAST, audio).findViewById(R.id.comments_data).performClick();
        Activity comments = AppHost.openStartedActivity().get();
        root = comments.getWindow().getDecorView();
        return comments;
    }

    /**
     * Publicar is the button that leads to the add-comment screen, so its presence is how the
     * tests see that commenting is allowed.
     */
    private boolean publishShown() {
        return shows("Publicar");
    }

    @Test
    public void commentsAreListedNewestFirstWithPublish() throws Exception {
        Activity comments = openComments("Mañanas en la radio - episodio 1");
        waitFor("Luis");
        ListView list = (ListView) comments.findViewById(R.id.listview_comments);
        // texts lists in layout order, so a smaller index means higher on screen; if Ana were not
        // shown, indexOf gives -1 and the check fails.
        assertTrue(AppHost.texts(list).indexOf("Luis") < AppHost.texts(list).indexOf("Ana"));
        assertTrue(AppHost.idleUntil(() -> publishShown()));

        // Luis's comment is long: it starts at two lines, and a tap opens it (once the list has
        // loaded its last page).
        assertTrue(AppHost.idleUntil(() -> list.getFooterViewsCount() == 0));
        // The name label's parent is the row, and the comment text is looked up inside that same
        // row.
        TextView comment = (TextView) ((View) AppHost.withText(list, "Luis").getParent()).findViewById(R.id.comment_textview);
        // Under three line heights means the comment shows at most two lines.
        assertTrue(comment.getHeight() < 3 * comment.getLineHeight());
        // The row is tapped by the comment's own text; tapRow scrolls to it first if it is off
        // screen.
        AppHost.tapRow(list, comment.getText().toString());
        // Polled rather than checked at once, since the row's growth is only seen after later
        // frames.
        assertTrue(AppHost.idleUntil(() -> comment.getHeight() >= 3 * comment.getLineHeight()));
    }

    @Test
    public void aPermissionAnsweredBeforeTheMenuShowsPublishOnceItIsMade() throws Exception {
        Events events = Events.listen();
        // The activity is only created and started, so the permission answer taken from events
        // comes in before resume and before the menu exists; Publicar must still appear
        // afterwards.
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("id", 101L)).create().start();
        events.next(GetCommentPermissionJob.Code.class);
        // Gives the main looper time to handle the permission answer while the activity is still
        // unresumed.
        AppHost.idle(100);
        controller.resume().visible();
        root = controller.get().getWindow().getDecorView();
        assertTrue(AppHost.idleUntil(() -> publishShown()));
        // This controller was built here, not through AppHost, so AppHost's resetProcess would not
        // end it.
        controller.pause().stop().destroy();
    }

    @Test
    public void noCommentsAndNoPermission() throws Exception {
        Activity comments = openComments("Mañanas en la radio - episodio 2");
        waitFor("No puedes comentar este audio");
        assertFalse(publishShown());
    }

    @Test
    public void addACommentThenItIsListed() throws Exception {
        Activity comments = openComments("Mañanas en la radio - episodio 1");
        waitFor("Luis");
        assertTrue(AppHost.idleUntil(() -> publishShown()));
        AppHost.withText(root, "Publicar").performClick();
        Activity add = AppHost.openStartedActivity().get();

        // Done with an empty comment sets an error on the field and keeps the screen open.
        add.findViewById(R.id.actionbar_done).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.edit_comment)).getError());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.edit_comment)).setText("Gran episodio");
        add.findViewById(R.id.actionbar_done).performClick();
        // With text, Done finishes the screen at once, before the list is refreshed.
        assertTrue(add.isFinishing());
        waitFor("Gran episodio");
        ListView list = (ListView) comments.findViewById(R.id.listview_comments);
        // Index 1 in layout order places the new comment near the top of the newest-first list.
        assertEquals("Gran episodio", AppHost.texts(list).get(1));
    }

    @Test
    public void likeCountsOnceAndTellsWhy() throws Exception {
        start();
        View details = openDetails(PODCAST, "Mañanas en la radio - episodio 1");
        details.findViewById(R.id.likes_data).performClick();
        assertTrue(AppHost.idleUntil(() -> "Te gusta este audio".equals(ShadowToast.getTextOfLatestToast())));
        // The shown likes count moves to 2 after the tap.
        assertTrue(AppHost.idleUntil(() -> AppHost.withText(details, "2") != null));
        // The provider row for audio 101 holds the new count too, so the like is stored, not only
        // shown.
        assertEquals(1, AppHost.count(Provider.AUDIO_CONTENT_URI, "_id=101 AND numrecommends=2"));

        reopenDetails("Mañanas en la radio - episodio 1").findViewById(R.id.likes_data).performClick();
        // A second like gives a different toast and, as the next check shows, leaves the stored
        // count at 2.
        assertTrue(AppHost.idleUntil(() -> "Ya te gusta este audio".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, AppHost.count(Provider.AUDIO_CONTENT_URI, "_id=101 AND numrecommends=2"));
    }
}
