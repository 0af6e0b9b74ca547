/*
 * Robolectric tests that run the app's API jobs through the shared job queue against a test
 * server. They check both the result event each job posts and the rows it leaves in the content
 * provider. Each test starts listening for events before queueing work, then takes the next
 * response of the job's type, so queued jobs and read events line up in order. Stored data is
 * checked by counting provider rows for a selection, or by reading one audio back through its
 * cursor constructor.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galtetro.lite.api.AddToLikeJob;
import com.galtetro.lite.api.AudiosPodcastJob;
import com.galtetro.lite.api.CommentsJob;
import com.galtetro.lite.api.FeaturedAudioJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.GetCommentPermissionJob;
import com.galtetro.lite.api.NewsJob;
import com.galtetro.lite.api.PodcastsWordsFiltersJob;
import com.galtetro.lite.api.PublishCommentJob;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.model.Stat;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiJobsTest extends HostedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Queues the job on the app's single job manager. Results are read from the events the job
     * posts, not from this call.
     */
    private void run(Job job) {
        GaltetroJobManager.getInstance(context).addJob(job);
    }

    /**
     * Reads one audio row by id through the provider. The row must exist, since the moveToFirst
     * result is not checked. The cursor is closed even if the Audio constructor throws.
     */
    private Audio storedAudio(long id) {
        Cursor c = context.getContentResolver().query(Provider.AUDIO_CONTENT_URI, null, "_id=?", new String[]{String.valueOf(id)}, null);
        try {
            c.moveToFirst();
            return new Audio(c);
        } finally {
            c.close();
        }
    }

    @Test
    public void podcastsPageOnePrunesAndPageTwoAdds() throws Exception {
        ContentValues stale = new ContentValues();
        stale.put("_id", 999);
        stale.put("name", "retirado");
        context.getContentResolver().insert(Provider.PODCAST_CONTENT_URI, stale);
        Events events = Events.listen();

        run(new PodcastsWordsFiltersJob(context, 10977L, 1));
        assertEquals(ResponseStatus.SUCCESS, events.next(PodcastsWordsFiltersJob.Response.class).getStatus());
        assertEquals(10, AppHost.count(Provider.PODCAST_CONTENT_URI, null));
        assertEquals(0, AppHost.count(Provider.PODCAST_CONTENT_URI, "_id=999"));

        run(new PodcastsWordsFiltersJob(context, 10977L, 2));
        assertEquals(2, events.next(PodcastsWordsFiltersJob.Response.class).getData().size());
        assertEquals(12, AppHost.count(Provider.PODCAST_CONTENT_URI, null));

        // A failed request must not clear what the earlier pages stored.
        server.stop();
        run(new PodcastsWordsFiltersJob(context, 10977L, 1));
        assertEquals(ResponseStatus.ERROR, events.next(PodcastsWordsFiltersJob.Response.class).getStatus());
        assertEquals(12, AppHost.count(Provider.PODCAST_CONTENT_URI, null));
    }

    @Test
    public void podcastsAreTheAskedChannels() throws Exception {
        Events events = Events.listen();
        run(new PodcastsWordsFiltersJob(context, 1L, 1));
        assertEquals(0, events.next(PodcastsWordsFiltersJob.Response.class).getData().size());
        assertEquals(0, AppHost.count(Provider.PODCAST_CONTENT_URI, null));
    }

    @Test
    public void audiosOfAPodcastKeepTheirDownloadStatus() throws Exception {
        Events events = Events.listen();
        run(new AudiosPodcastJob(context, 1, 1));
        assertEquals(10, events.next(AudiosPodcastJob.Response.class).getData().size());
        assertEquals(10, AppHost.count(Provider.AUDIO_CONTENT_URI, "podcastid=1"));
        assertEquals(10, AppHost.count(Provider.AUDIOPODCAST_CONTENT_URI, null));

        ContentValues downloaded = new ContentValues();
        downloaded.put("status", Audio.Status.DOWNLOADED.getCode());
        context.getContentResolver().update(Provider.AUDIO_CONTENT_URI, downloaded, "_id=105", null);
        run(new AudiosPodcastJob(context, 1, 1));
        events.next(AudiosPodcastJob.Response.class);
        assertEquals(Audio.Status.DOWNLOADED, storedAudio(105).getStatus());
        assertEquals("Mañanas en la radio", storedAudio(105).getPodcasttitle());
    }

    @Test
    public void featuredAudiosAreStoredAndLinked() throws Exception {
        Events events = Events.listen();
        run(new FeaturedAudioJob(context));
        assertEquals(3, events.next(FeaturedAudioJob.Response.class).getData().size());
        assertEquals(3, AppHost.count(Provider.AUDIO_CONTENT_URI, "_id IN (SELECT audioid FROM audiofeatured)"));
    }

    @Test
    public void newsMirrorsTheFeed() throws Exception {
        Events events = Events.listen();
        run(new NewsJob(context));
        events.next(NewsJob.Response.class);
        assertEquals(3, AppHost.count(Provider.NEWS_CONTENT_URI, null));
        assertEquals(1, AppHost.count(Provider.NEWS_CONTENT_URI, "image=?", "http://media.podcastapp.example/images/news1.png"));
        assertEquals(1, AppHost.count(Provider.NEWS_CONTENT_URI, "image IS NULL"));

        server.data().getAsJsonArray("news").remove(0);
        run(new NewsJob(context));
        events.next(NewsJob.Response.class);
        assertEquals(2, AppHost.count(Provider.NEWS_CONTENT_URI, null));
        assertEquals(0, AppHost.count(Provider.NEWS_CONTENT_URI, "image=?", "http://media.podcastapp.example/images/news1.png"));

        // An image in single quotes is found; an item without a date fails the whole refresh.
        JsonObject first = server.data().getAsJsonArray("news").get(0).getAsJsonObject();
        first.addProperty("description", "<p><img src='http://media.podcastapp.example/images/news2.png' /></p>");
        run(new NewsJob(context));
        events.next(NewsJob.Response.class);
        assertEquals(1, AppHost.count(Provider.NEWS_CONTENT_URI, "image=?", "http://media.podcastapp.example/images/news2.png"));
        first.remove("timestamp");
        run(new NewsJob(context));
        assertEquals(ResponseStatus.ERROR, events.next(NewsJob.Response.class).getStatus());
        // Idles before counting, so any write that lands after the error event would still be
        // seen. The failed refresh must leave the two rows from the last success.
        AppHost.idle(300);
        assertEquals(2, AppHost.count(Provider.NEWS_CONTENT_URI, null));
    }

    @Test
    public void publishedCommentIsListedAndPermissionIsPosted() throws Exception {
        Events events = Events.listen();
        run(new PublishCommentJob(context, 0, 101, "Un comentario nuevo"));
        assertEquals("ok", events.next(PublishCommentJob.Response.class).stat);
        run(new CommentsJob(context, 0, 101, 1));
        assertEquals("Un comentario nuevo", events.next(CommentsJob.Response.class).getData().get(0).getText());
        assertEquals(3, AppHost.count(Provider.COMMENT_CONTENT_URI, "audioid=101"));

        run(new GetCommentPermissionJob(context, 0, 102));
        assertEquals(3, events.next(GetCommentPermissionJob.Code.class).code);
    }

    @Test
    public void likeCountsOncePerSession() throws Exception {
        Events events = Events.listen();
        run(new AudiosPodcastJob(context, 1, 1));
        events.next(AudiosPodcastJob.Response.class);
        // The baseline is read after the page is stored, so it is the count the server data gave.
        int likes = storedAudio(101).getNumrecommends();

        run(new AddToLikeJob(context, 0, storedAudio(101)));
        assertEquals(Stat.OK, events.next(AddToLikeJob.Response.class).getStat());
        assertEquals(likes + 1, storedAudio(101).getNumrecommends());

        run(new AddToLikeJob(context, 0, storedAudio(101)));
        assertEquals(Stat.ERROR, events.next(AddToLikeJob.Response.class).getStat());
        assertEquals(likes + 1, storedAudio(101).getNumrecommends());
    }
}
