/*
 * Robolectric tests that drive the main screen through its home tabs, a row tap, the play screen,
 * headset and media-session keys and the history tab, then check the shared player in
 * CommonData.curPlayer, the rows' play states and the views. Every test but one starts with
 * startMain, which keeps the activity controller in mainScreen and waits until the player exists.
 * tab finds a category fragment by its "maintype" argument, and loaded or laidOut give its list
 * the rows and layout needed to click and scroll it. play taps a row and waits until the player
 * reports that row's title as playing. Private state the app does not expose is reached by
 * reflection.
 */
package com.soltatra.hurecord;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltatra.hurecord.activity.AudioPlayActivity;
import com.soltatra.hurecord.activity.LoginActivity;
import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.fragments.HistoryFragment;
import com.soltatra.hurecord.fragments.HomeFragment;
import com.soltatra.hurecord.fragments.NewsCategoryFragment;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils.RecyclerViewStateUtils;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.widget.VoisePlayingIcon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home tabs, playing from a list, the play screen, media keys and history. */
@RunWith(RobolectricTestRunner.class)
public class HomePlaybackTest {

    // ---- home tabs ----

    @Test
    public void homeTabsShowPagesRefreshAndLoadTheNextPageAtTheBottom() throws Exception {
        // startMain returns only once CommonData.curPlayer is set, so the player checks below
        // never meet a null player.
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        // The page arrives asynchronously, so the test waits for rows; laidOut then gives the list
        // a size so its rows exist as views whose texts can be read.
        Ui.waitFor("the recommend page", () -> recommend.adapterNewsList.size() > 0);
        assertTrue(Ui.texts(laidOut(recommend)).contains("寓言：守株待兔"));

        NewsCategoryFragment square = tab(main, 1);
        // The square fragment already exists beside the recommend one, but its list stays empty
        // until the pager moves to index 1.
        assertEquals("square loads only once shown", 0, square.adapterNewsList.size());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        Ui.waitFor("the square page", () -> square.adapterNewsList.size() > 0);
        assertEquals(20, square.adapterNewsList.size());
        // The bottom scroll below has a second page to wait for only when pageCnt is above 1.
        assertTrue("square holds more posts than recommend", square.pageCnt > 1);

        RecyclerView list = laidOut(square);
        // Scrolling 100000 pixels on an 800-pixel-high list goes past the last row, and reaching
        // the bottom is what this test expects to fetch page 2.
        list.scrollBy(0, 100000);
        Ui.waitFor("the second page", () -> square.adapterNewsList.size() > 20);
        assertEquals(2, square.pageIdx);
        // Ids go into a set: if any post came back on both pages, the set would be smaller than
        // the list and the next assert would fail.
        HashSet<Integer> ids = new HashSet<>();
        for (NewsItemData data : square.adapterNewsList) {
            ids.add(data.getId());
        }
        assertEquals("no post twice", square.adapterNewsList.size(), ids.size());

        SwipeRefreshLayout swipe = square.getLayoutSwipeRefresh();
        // setRefreshing(true) only shows the spinner as a pull would; the listener read by
        // reflection then runs the refresh, and the wait ends when the fragment clears the
        // spinner.
        swipe.setRefreshing(true);
        refreshListener(swipe).onRefresh();
        Ui.waitFor("the refresh", () -> !swipe.isRefreshing());
        // A refresh replaces the two loaded pages with the first one alone: 20 rows and pageIdx
        // back at 1.
        assertEquals("refresh goes back to the first page", 20, square.adapterNewsList.size());
        assertEquals(1, square.pageIdx);
    }

    @Test
    public void aFailedPageOrRefreshCanBeTriedAgain() throws Exception {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        NewsCategoryFragment square = tab(main, 1);
        Ui.waitFor("the square page", () -> square.adapterNewsList.size() == 20);
        RecyclerView list = laidOut(square);
        SwipeRefreshLayout swipe = square.getLayoutSwipeRefresh();
        // A one-element array, because the lambdas may capture only effectively final locals;
        // flipping offline[0] later changes what Ui.withNetwork sees while the block is still
        // running.
        boolean[] offline = {true};
        Ui.withNetwork(offline, () -> {
            list.scrollBy(0, 100000);
            // With the network off, the failed load shows in the footer as NetWorkError rather
            // than as new rows.
            Ui.waitFor("the failed page", () -> RecyclerViewStateUtils.getFooterViewState(list)
                    == LoadingFooter.State.NetWorkError);
            swipe.setRefreshing(true);
            refreshListener(swipe).onRefresh();
            // A failed refresh must still clear the spinner, and the 20 rows already shown must
            // survive it.
            Ui.waitFor("the failed refresh", () -> !swipe.isRefreshing());
            assertEquals(20, square.adapterNewsList.size());

            offline[0] = false;
            // The list already sits at its bottom, where a further scroll would not move it;
            // backing up 300 pixels first lets the next scroll reach the end again and retry the
            // page.
            laidOut(square).scrollBy(0, -300);
            list.scrollBy(0, 100000);
            Ui.waitFor("the second page", () -> square.adapterNewsList.size() > 20);
            assertEquals(2, square.pageIdx);
        });
    }

    // ---- playing from a list ----

    @Test
    public void tappingARowPlaysFromItThenPausesResumesAndGreysItOnceMovedOn() {
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        // The data object is kept so its play status can be checked after the list has moved on to
        // other rows.
        NewsItemData tapped = recommend.adapterNewsList.get(1);
        play(list, 1);
        // Category 0 matches the recommend tab's maintype, and listPos is the tapped row's
        // position.
        assertEquals(0, CommonData.curPlayer.getPlayingSong().getCategoryType());
        assertEquals(1, CommonData.curPlayer.getPlayingSong().getListPos());
        // Playing from row 1 queues the rows after it, so the next song is row 2.
        assertEquals("the queue goes on with the rows below",
                recommend.adapterNewsList.get(2).getId(), CommonData.curPlayer.getNextSong().getId());

        // Three seconds of virtual time let the progress ticks run, so the row shows a progress
        // value above 0.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Ui.layout(list);
        View row = row(list, 1);
        // Play statuses as these tests check them: 2 while playing, 1 when paused, 0 when idle.
        assertEquals(2, tapped.getPlayStatus());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_play_status).getVisibility());
        assertTrue(((ProgressBar) row.findViewById(R.id.progress_horizontal)).getProgress() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_play).getVisibility());
        // notificationTitle reads the first posted notification, which must carry the playing
        // post's title.
        assertEquals(tapped.getTitle(), notificationTitle());

        // Tapping the row that already plays pauses it; a second tap resumes the same post instead
        // of restarting the queue.
        row.performClick();
        Ui.waitFor("the pause", () -> !CommonData.curPlayer.isPlaying());
        assertEquals(1, tapped.getPlayStatus());
        row.performClick();
        Ui.waitFor("the resume", () -> CommonData.curPlayer.isPlaying());
        assertEquals(tapped.getId(), CommonData.curPlayer.getPlayingSong().getId());

        // Playing row 4 leaves row 1 behind; its status must fall to 0 once the rows catch up with
        // the player.
        play(list, 4);
        // The rows follow the player at its next progress tick, which starts once the player's
        // start report reaches the main thread.
        Ui.waitFor("the tapped row to go idle", () -> {
            // Each poll moves the main looper on by 100 ms so the pending start report and
            // progress tick can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return tapped.getPlayStatus() == 0;
        });
        Ui.layout(list);
        // Row 1, which has played, shows the grey title colour, while row 2, skipped over, keeps
        // the dark one.
        assertEquals(color(R.color.color_999999), title(row(list, 1)).getCurrentTextColor());
        assertEquals(color(R.color.color_333333), title(row(list, 2)).getCurrentTextColor());
    }

    @Test
    public void aFinishedPostGoesOnToTheNextAndTheLastOneEndsPlayback() {
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        // Index of the last row; playing the one before it gives exactly one step forward before
        // the queue runs out.
        int last = recommend.adapterNewsList.size() - 1;
        // Titles are copied up front so the checks can compare plain strings with the play screen.
        List<String> titles = titles(recommend.adapterNewsList);
        play(list, last - 1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The playing sign on the main screen opens the play screen, which Ui.open returns.
        main.findViewById(R.id.img_play).performClick();
        AudioPlayActivity screen = Ui.open(AudioPlayActivity.class);
        // A pause and a resume on the way must not keep the finished post's audio.
        screen.findViewById(R.id.img_play_stauts).performClick();
        // Idling between the two taps lets the pause take effect before the resume is sent.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.img_play_stauts).performClick();
        Ui.waitFor("the resume", () -> CommonData.curPlayer.isPlaying());

        // 31 seconds of virtual time is what this test allows for the playing post to finish and
        // the player to move on by itself.
        ShadowLooper.idleMainLooper(31000, TimeUnit.MILLISECONDS);
        Ui.waitFor("the next post", () -> CommonData.curPlayer.isPlaying()
                && CommonData.curPlayer.getPlayingSong().getListPos() == last);
        Ui.waitFor("the play screen on the next post", () -> titles.get(last).equals(text(screen, R.id.tv_title)));
        // On the last post there is nothing after it, so the next-post block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_next_content).getVisibility());

        ShadowLooper.idleMainLooper(31000, TimeUnit.MILLISECONDS);
        Ui.waitFor("the end", () -> !CommonData.curPlayer.isPlaying());
        // Once the last post ends, every row, including the two that played, is back at status 0.
        for (NewsItemData data : recommend.adapterNewsList) {
            assertEquals("rows are idle again", 0, data.getPlayStatus());
        }
        // playingSignRuns reads the icon's private running flag, since nothing public shows
        // whether its animation is still going.
        assertFalse("the playing sign stops", playingSignRuns(main));
    }

    @Test
    public void playingFromTheSquareLeavesTheRecommendRowsIdle() {
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView recommendList = loaded(recommend);
        play(recommendList, 0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Status 2 on recommend row 0 proves the recommend list tracked this playback before the
        // switch.
        assertEquals(2, recommend.adapterNewsList.get(0).getPlayStatus());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        NewsCategoryFragment square = tab(main, 1);
        RecyclerView squareList = loaded(square);
        // A post of both lists, now played as a square row: the recommend row stays idle.
        int shared = indexOf(square.adapterNewsList, recommend.adapterNewsList.get(2).getId());
        NewsItemData post = square.adapterNewsList.get(shared);
        play(squareList, shared);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Category 1 matches the square tab's maintype, so the player now knows the post came from
        // the square.
        assertEquals(1, CommonData.curPlayer.getPlayingSong().getCategoryType());
        assertEquals(2, post.getPlayStatus());
        // Every recommend row stays at 0: row 0, which played before, and the row holding the same
        // post id.
        for (NewsItemData data : recommend.adapterNewsList) {
            assertEquals(0, data.getPlayStatus());
        }
    }

    // ---- play screen ----

    @Test
    public void playScreenShowsThePostAndItsNextAndSteps() {
        MainActivity main = startMain();
        // Logging in with this number makes the likes below belong to one user on the server.
        Ui.logIn("13800000404");
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        List<String> titles = titles(recommend.adapterNewsList);
        play(list, 0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.img_play).performClick();
        AudioPlayActivity screen = Ui.open(AudioPlayActivity.class);
        assertEquals(titles.get(0), text(screen, R.id.tv_title));
        // Started from row 0, the play screen shows row 1 as the next post.
        assertEquals(titles.get(1), text(screen, R.id.tv_next_title));

        screen.findViewById(R.id.img_play_stauts).performClick();
        Ui.waitFor("the pause", () -> !CommonData.curPlayer.isPlaying());
        screen.findViewById(R.id.img_play_stauts).performClick();
        Ui.waitFor("the resume", () -> CommonData.curPlayer.isPlaying());

        // The next button moves the queue on one row, and the next-post line then moves with it to
        // row 2.
        screen.findViewById(R.id.img_next_audio).performClick();
        Ui.waitFor("the next post", () -> CommonData.curPlayer.isPlaying()
                && titles.get(1).equals(text(screen, R.id.tv_title)));
        assertEquals(titles.get(2), text(screen, R.id.tv_next_title));
        // Likes follow the post that plays, on the screen and on the server.
        int nextId = recommend.adapterNewsList.get(1).getId();
        // The like count is read from the server before the tap, so the later check expects
        // exactly one more.
        int likes = details(nextId).getLaudNum();
        // The screen fetches the new post's details asynchronously after the switch, so the test
        // waits for screen.data to carry the new id.
        Ui.waitFor("the next post's details", () -> screen.data != null && screen.data.getId() == nextId);
        assertEquals("" + likes, text(screen, R.id.tv_laud_num));
        screen.findViewById(R.id.layout_action_laud).performClick();
        // The like counter's activated state marks a post the user has liked.
        Ui.waitFor("the like", () -> screen.findViewById(R.id.tv_laud_num).isActivated());
        assertEquals("" + (likes + 1), text(screen, R.id.tv_laud_num));
        // The server must agree with the screen: one more like, and the like flag set for this
        // user.
        assertEquals(likes + 1, details(nextId).getLaudNum());
        assertTrue(details(nextId).isLaudFlag());

        screen.findViewById(R.id.img_pre_audio).performClick();
        Ui.waitFor("the previous post", () -> CommonData.curPlayer.isPlaying()
                && titles.get(0).equals(text(screen, R.id.tv_title)));
        int firstId = recommend.adapterNewsList.get(0).getId();
        Ui.waitFor("the previous post's details", () -> screen.data != null && screen.data.getId() == firstId);
        assertEquals("" + details(firstId).getLaudNum(), text(screen, R.id.tv_laud_num));
        // Back on the first post, the counter is not activated, since only the second post was
        // liked.
        assertFalse(screen.findViewById(R.id.tv_laud_num).isActivated());
        assertEquals(titles.get(0), CommonData.curPlayer.getPlayingSong().getTitle());
        // The queue begins at the tapped row, so pressing previous on row 0 leaves it playing; the
        // check is immediate because nothing should change.
        screen.findViewById(R.id.img_pre_audio).performClick();
        assertEquals("nothing before the tapped post", titles.get(0), CommonData.curPlayer.getPlayingSong().getTitle());
    }

    // ---- media keys ----

    @Test
    public void headsetKeysToggleAndSkipBothWays() {
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        List<String> titles = titles(recommend.adapterNewsList);
        play(list, 0);

        // The hook key toggles just as play-pause does, here from playing to paused.
        headsetKey(KeyEvent.KEYCODE_HEADSETHOOK);
        Ui.waitFor("the pause", () -> !CommonData.curPlayer.isPlaying());
        headsetKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The second press comes at once, inside a second of the first, so the player stays
        // paused.
        assertFalse("a second press within a second is ignored", CommonData.curPlayer.isPlaying());
        // One second of virtual time separates presses so each later key counts.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        headsetKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Ui.waitFor("the resume", () -> CommonData.curPlayer.isPlaying());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        headsetKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        Ui.waitFor("the next post", () -> titles.get(1).equals(CommonData.curPlayer.getPlayingSong().getTitle()));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        headsetKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Ui.waitFor("the previous post", () -> titles.get(0).equals(CommonData.curPlayer.getPlayingSong().getTitle()));
    }

    @Test
    public void bluetoothSessionKeysToggleAndSkipBothWays() throws Exception {
        MainActivity main = startMain();
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        List<String> titles = titles(recommend.adapterNewsList);
        play(list, 0);

        // A pause sent through the session callback stops the player like the headset key.
        sessionKey(main, KeyEvent.KEYCODE_MEDIA_PAUSE);
        Ui.waitFor("the pause", () -> !CommonData.curPlayer.isPlaying());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        sessionKey(main, KeyEvent.KEYCODE_MEDIA_NEXT);
        Ui.waitFor("the next post", () -> CommonData.curPlayer.isPlaying()
                && titles.get(1).equals(CommonData.curPlayer.getPlayingSong().getTitle()));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        sessionKey(main, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Ui.waitFor("the previous post", () -> titles.get(0).equals(CommonData.curPlayer.getPlayingSong().getTitle()));

        // Skipping waits for the main screen to be in front.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Pausing the controller takes the main screen out of the front; the next key then must
        // not skip, checked at once since sessionKey has already idled the looper.
        mainScreen.pause();
        sessionKey(main, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(titles.get(0), CommonData.curPlayer.getPlayingSong().getTitle());
    }

    @Test
    public void mediaKeysBeforeThePlayerIsBoundAreLeftAlone() throws Exception {
        // Set before the activity is built, so the player never gets bound and
        // CommonData.curPlayer stays null.
        Ui.playerNotBoundYet();
        // Built directly rather than through startMain, which would wait forever for a player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so registering this
        // collector catches failures of the app's handlers that would otherwise only be logged.
        HandlerFailures failures = new HandlerFailures();
        EventBus.getDefault().register(failures);
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            sessionKey(main, key);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        // Compared with an empty list, not by size, so a failure prints the throwables it saw.
        assertEquals(new ArrayList<Throwable>(), failures.seen);
        assertNull(CommonData.curPlayer);
    }

    // ---- history ----

    @Test
    public void historyTabAsksForLoginThenListsPostsListenedToLastFirst() {
        MainActivity main = startMain();
        // Without a login, the history tab starts the login screen instead.
        main.findViewById(R.id.layout_history).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

        Ui.logIn("13800000401");
        NewsCategoryFragment recommend = tab(main, 0);
        RecyclerView list = loaded(recommend);
        List<String> titles = titles(recommend.adapterNewsList);
        // Rows 2 and 5 are played in that order, so history should list 5 before 2.
        play(list, 2);
        play(list, 5);

        main.findViewById(R.id.layout_history).performClick();
        // History is the third fragment of the main screen's manager, after home at index 0.
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().getFragments().get(2);
        // At least two entries, since the server may hold older ones after the two just played.
        Ui.waitFor("the history", () -> history.adapterNewsList.size() >= 2);
        assertEquals(titles.get(5), history.adapterNewsList.get(0).getTitle());
        assertEquals(titles.get(2), history.adapterNewsList.get(1).getTitle());
        Ui.layout(history.getRecyclerView());
        assertTrue(Ui.texts(history.getView()).contains(titles.get(5)));
    }

    // ---- helpers ----

    private ActivityController<MainActivity> mainScreen;

    /**
     * The controller is kept in a field so a test can later pause the main screen through it.
     */
    private MainActivity startMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        Ui.waitFor("the player", () -> CommonData.curPlayer != null);
        return main;
    }

    private static NewsCategoryFragment tab(MainActivity main, int type) {
        // Home is the first fragment of the main screen; its child fragments hold the tabs, told
        // apart by their "maintype" argument (0 recommend, 1 square in these tests).
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof NewsCategoryFragment && f.getArguments().getInt("maintype") == type) {
                return (NewsCategoryFragment) f;
            }
        }
        // A tab missing from the child fragments fails the test with its type in the message.
        throw new AssertionError("no tab " + type);
    }

    /** The list laid out on a phone-sized area, shorter than a page of rows. */
    private static RecyclerView laidOut(NewsCategoryFragment tab) {
        RecyclerView list = tab.getRecyclerView();
        // Exact 480 by 800 pixels, smaller than a page of rows, so rows lie below the visible area
        // and scrolling can reach the bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static RecyclerView loaded(NewsCategoryFragment tab) {
        // More than 5 rows, since the tests tap rows up to index 5 and read rows a few past the
        // tapped one.
        Ui.waitFor("the rows", () -> tab.adapterNewsList.size() > 5);
        RecyclerView list = tab.getRecyclerView();
        Ui.layout(list);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling to the position and laying out first gives that row a view holder;
        // findViewHolderForAdapterPosition has none for a row that is not laid out.
        list.scrollToPosition(position);
        Ui.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row and waits until its post plays. */
    private static void play(RecyclerView list, int position) {
        row(list, position).performClick();
        // The row is looked up again after the click, and its title is what the wait compares with
        // the player's playing song.
        String title = title(row(list, position)).getText().toString();
        Ui.waitFor("the post of row " + position, () -> CommonData.curPlayer.isPlaying()
                && title.equals(CommonData.curPlayer.getPlayingSong().getTitle()));
    }

    /** The post as the server has it for the logged-in user. */
    private static NewsItemData details(int id) {
        // blockingFirst waits for the first reply of the detail call, and its data field is the
        // post as the server sees it for the logged-in user.
        return RetrofitConfig.createService().fetchDetail(id).blockingFirst().data;
    }

    private static int indexOf(List<NewsItemData> rows, int id) {
        // A linear search by id across the rows, returning the first match.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no post " + id);
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.tv_new_title);
    }

    private static List<String> titles(List<NewsItemData> rows) {
        List<String> out = new ArrayList<>();
        for (NewsItemData data : rows) {
            out.add(data.getTitle());
        }
        return out;
    }

    private static String text(AudioPlayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        // The resolved colour value, compared directly with a TextView's current text colour.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static String notificationTitle() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        // Null when nothing is posted; otherwise the first notification's title extra.
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** A wired headset's key, as the system hands it to the app's media button receiver. */
    private static void headsetKey(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only a key-down event is sent, with no matching key-up.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets the broadcast reach its receiver before the test checks the
        // player.
        ShadowLooper.idleMainLooper();
    }

    /** A Bluetooth device's key, as the system hands it to the main screen's media session. */
    private static void sessionKey(MainActivity main, int keyCode) throws Exception {
        // The nested callback is found by its binary name with "$", and its constructor takes the
        // MainActivity it belongs to.
        Class<?> callbackClass = Class.forName(MainActivity.class.getName() + "$MediaSessionCallback");
        Constructor<?> constructor = callbackClass.getDeclaredConstructor(MainActivity.class);
        constructor.setAccessible(true);
        android.media.session.MediaSession.Callback callback =
                (android.media.session.MediaSession.Callback) constructor.newInstance(main);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The callback is called directly with the button intent, as a media session would pass it
        // on.
        callback.onMediaButtonEvent(intent);
        ShadowLooper.idleMainLooper();
    }

    /** What the app's event handlers throw: EventBus catches it and posts it on. */
    public static class HandlerFailures {
        public final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            // Each throwable a handler raised, in the order EventBus posted them.
            seen.add(event.throwable);
        }
    }

    private static boolean playingSignRuns(MainActivity main) {
        try {
            Field field = VoisePlayingIcon.class.getDeclaredField("mRunning");
            field.setAccessible(true);
            // The flag is read from the main screen's playing sign, which this helper treats as a
            // VoisePlayingIcon.
            return field.getBoolean(main.findViewById(R.id.img_play));
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than passing silently.
            throw new AssertionError(e);
        }
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        // The support SwipeRefreshLayout keeps its listener in mListener, with no getter, so
        // reflection is the only way to call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }
}
