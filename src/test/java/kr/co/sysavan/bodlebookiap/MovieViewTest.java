/*
 * Drives the movie screen over a two-song list under Robolectric and checks that it first shows
 * the cover, then plays the current song's video and switches songs only while playing. The song
 * list lives in the shared SongManager singleton, which is seeded before the activity is built.
 * The playing helper checks both the view's play state and the data source of the shadowed
 * MediaPlayer.
 */
package kr.co.sysavan.bodlebookiap;

import static kr.co.sysavan.bodlebookiap.MovieActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.util.List;

import kr.co.sysavan.bodlebookiap.book.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True only when the view is in the Play state and its player's data source is song.mp4 cached
     * under the files dir for that book id. For book 2 that is cache/2/song.mp4. A null player
     * counts as not playing.
     */
    private boolean playing(MovieView view, int bookId) {
        MediaPlayer player = view.getVideoPlayer().getMediaPlayer();
        return view.playState == MovieActivity.PlayState.Play && player != null && shadowOf(player).getDataSource()
                .equals(DataSource.toDataSource(new File(app.getFilesDir(), "cache/" + bookId + "/song.mp4").getPath()));
    }

    @Test
    public void playsTheCurrentSongWithItsCoverAndMovesOnlyWhilePlaying() throws Exception {
        MovieActivityTest.registerVideos();
        MovieActivityTest.downloadBooks(app, 1, 2);
        SongInfo first = new SongInfo(new Book(1, "1", "Song 1"));
        // Index 0 makes the first song current, so previous has nowhere to go and a single next
        // reaches book 2.
        SongManager.getInstance().setSongs(List.of(first, new SongInfo(new Book(2, "2", "Song 2"))), 0);

        MovieView view = Robolectric.buildActivity(MovieView.class).setup().get();
        waitFor(() -> view.coverImage.getVisibility() == View.VISIBLE);
        assertNotNull(view.coverImage.getDrawable());
        waitFor(() -> playing(view, 1));
        waitFor(() -> view.coverImage.getVisibility() == View.GONE);

        view.playPreviousSong();
        assertEquals("There is no previous song.", ShadowToast.getTextOfLatestToast());
        view.playNextSong();
        waitFor(() -> playing(view, 2));
        view.playNextSong();
        assertEquals("There is no next song.", ShadowToast.getTextOfLatestToast());

        SongInfo second = SongManager.getInstance().getCurrentSong();
        // With the state forced to Ready, the previous call must leave the current song exactly as
        // it was.
        view.playState = MovieActivity.PlayState.Ready;
        view.playPreviousSong();
        assertSame("ignored unless playing", second, SongManager.getInstance().getCurrentSong());
    }
}
