/*
 * Robolectric tests of three screens: MainActivity's focus tab, FocusAuthorActivity's list of
 * followed authors, and AuthorDetailActivity. Each test logs in with its own phone number, so the
 * follows it sets up start from that user's own state. Setup goes straight through APIService
 * (follow, logout, publishing). The screens are then driven by clicking their views, and
 * Ui.waitFor waits for the asynchronous results. Results are checked on screen and, where it
 * matters, on the server through blocking API calls. The helpers find FocusFragment as the second
 * fragment of MainActivity and its rows in adapterNewsList.
 */
package com.soltatra.hurecord;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils.RecyclerViewStateUtils;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;
import com.soltatra.hurecord.activity.AudioPlayActivity;
import com.soltatra.hurecord.activity.AuthorDetailActivity;
import com.soltatra.hurecord.activity.FocusAuthorActivity;
import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.fragments.FocusFragment;
import com.soltatra.hurecord.pojo.AuthorDetail;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.retrofit.APIService;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The focus tab, the followed authors screen and the author page. */
@RunWith(RobolectricTestRunner.class)
public class FocusAuthorTest {
    /** The server stand-in's seed authors (ids 1 to 4), six posts each. */
    private static final int SEED_POSTS = 24;

    /**
     * Following all four seed authors gives 24 posts. The first page shows 20, and the next page
     * must add the last 4 with no id repeated, after which the footer shows the end.
     */
    @Test
    public void focusTabListsFollowedPostsAndLoadsTheNextPageWithoutRepeats() {
        Ui.logIn("13900070001");
        follow(1, 2, 3, 4);
        RecyclerView list = focusList(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(20, rows(list));
        // A scroll far longer than the list reaches the bottom, and reaching it asks for the next
        // page.
        list.scrollBy(0, 100000);
        Ui.waitFor("the next page", () -> rows(list) == SEED_POSTS);
        // Counting distinct ids catches a second page that overlaps the first: 24 rows with one
        // repeat would give only 23 ids.
        Set<Integer> ids = new HashSet<>();
        for (NewsItemData item : focus(list).adapterNewsList) {
            assertTrue(item.getUserId() >= 1 && item.getUserId() <= 4);
            ids.add(item.getId());
        }
        assertEquals(SEED_POSTS, ids.size());
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
    }

    @Test
    public void focusPageThatFailedToLoadLoadsOnTheNextTry() throws Exception {
        Ui.logIn("13900070009");
        follow(1, 2, 3, 4);
        RecyclerView list = focusList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The next page request is made to fail. Scrolling to the end again must then load it and
        // bring the list to all 24 rows.
        Ui.failNextPageThen(list, () -> {
            Ui.scrollToEndAgain(list);
            Ui.waitFor("the next page", () -> rows(list) == SEED_POSTS);
        });
    }

    /**
     * Only author 2 is followed, so row 0 is one of that author's posts. The count is compared as
     * text: with 7 likes before, the like must show 8 and the unlike 7 again, and tv_laud is
     * activated only while liked.
     */
    @Test
    public void focusTabLikesAndUnlikesWithTheCountMoving() {
        Ui.logIn("13900070002");
        follow(2);
        RecyclerView list = focusList(Robolectric.buildActivity(MainActivity.class).setup().get());
        TextView laud = row(list, 0).findViewById(R.id.tv_laud);
        int before = Integer.parseInt(laud.getText().toString());
        row(list, 0).findViewById(R.id.layout_fav).performClick();
        Ui.waitFor("the like", () -> laud.getText().toString().equals("" + (before + 1)));
        assertTrue(laud.isActivated());
        row(list, 0).findViewById(R.id.layout_fav).performClick();
        Ui.waitFor("the unlike", () -> laud.getText().toString().equals("" + before));
        assertFalse(laud.isActivated());
    }

    @Test
    public void focusTabOpensTheAuthorPageAndPlaysAPostIntoThePlayScreen() {
        Ui.logIn("13900070003");
        follow(3);
        RecyclerView list = focusList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The first post is read before any click, so the post that ends up playing can be
        // compared with the tapped row.
        NewsItemData first = focus(list).adapterNewsList.get(0);
        // The user area of the row opens the author page, and the picture of the same row starts
        // the post in the shared CommonData.curPlayer and opens the play screen.
        row(list, 0).findViewById(R.id.layout_user_info).performClick();
        AuthorDetailActivity author = Ui.open(AuthorDetailActivity.class);
        Ui.waitFor("the author's name", () -> text(author, R.id.tv_user_name).equals("故事电台"));

        row(list, 0).findViewById(R.id.img_news).performClick();
        AudioPlayActivity play = Ui.open(AudioPlayActivity.class);
        assertEquals(first.getId(), CommonData.curPlayer.getPlayingSong().getId());
        assertTrue(CommonData.curPlayer.isPlaying());
        assertEquals(first.getTitle(), text(play, R.id.tv_title));
    }

    @Test
    public void followedAuthorsScreenListsUnfollowsOneAndOpensOne() {
        Ui.logIn("13900070004");
        // Authors 2 and 4 are followed. The expected order puts author 4's name in row 0 and
        // author 2's in row 1: the unfollow below checks author 4, and the remaining row opens
        // author 2.
        follow(2, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile).performClick();
        // Running the main looper's queued work finishes the switch to the profile tab before its
        // layout_focus_list is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_focus_list).performClick();
        FocusAuthorActivity screen = Ui.open(FocusAuthorActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_data);
        Ui.waitFor("the followed authors", () -> list.getAdapter().getItemCount() == 2);
        Ui.layout(list);
        assertEquals("英语角", text(row(list, 0), R.id.tv_baby_name));
        assertEquals("科技速递", text(row(list, 1), R.id.tv_baby_name));

        // Unfollowing from row 0 must remove the row from the list and the follow from the server,
        // and the old row 1 moves up to row 0.
        row(list, 0).findViewById(R.id.tv_rm_collect).performClick();
        Ui.waitFor("the row to leave", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(api().fetchAuthorDetailInfo(4).blockingFirst().data.isFocusFlag());
        // Laid out again so that the view holder at position 0 is bound to the remaining author.
        Ui.layout(list);
        assertEquals("科技速递", text(row(list, 0), R.id.tv_baby_name));

        row(list, 0).findViewById(R.id.layout_container).performClick();
        AuthorDetailActivity author = Ui.open(AuthorDetailActivity.class);
        assertEquals(2, author.userId);
    }

    @Test
    public void followedAuthorsScreenClosesWhenTheLoginHasExpired() {
        Ui.logIn("13900070005");
        // Logging out through the API ends the login the app still holds, so the screen's first
        // request finds it expired and the screen must finish itself.
        api().userLogout().blockingFirst();
        FocusAuthorActivity screen = Robolectric.buildActivity(FocusAuthorActivity.class).setup().get();
        Ui.waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void authorPageShowsFiguresAndFollowsAndUnfollows() {
        Ui.logIn("13900070006");
        // The figures are read through the API before the page opens, so the expected text is
        // built from the same numbers: 5 followers and 2 followed give "粉丝 5 · 关注 2".
        AuthorDetail before = api().fetchAuthorDetailInfo(1).blockingFirst().data;
        AuthorDetailActivity page = authorPage(1);
        Ui.waitFor("the author's figures", () -> text(page, R.id.tv_user_name).equals("晨间读报"));
        assertEquals("粉丝 " + before.getFocusNum() + " · 关注 " + before.getFocusingNum(), text(page, R.id.tv_user_social));
        TextView focus = page.findViewById(R.id.tv_focus_status);
        assertEquals("+ 关注", focus.getText().toString());

        // Each click flips the follow. The button text, its activated state and the server's
        // isFocusFlag are checked after the follow, and the text and the server's flag after the
        // unfollow.
        focus.performClick();
        Ui.waitFor("the follow", () -> focus.getText().toString().equals("已关注"));
        assertTrue(focus.isActivated());
        assertTrue(api().fetchAuthorDetailInfo(1).blockingFirst().data.isFocusFlag());

        focus.performClick();
        Ui.waitFor("the unfollow", () -> focus.getText().toString().equals("+ 关注"));
        assertFalse(api().fetchAuthorDetailInfo(1).blockingFirst().data.isFocusFlag());
    }

    @Test
    public void authorPagePlaysLikesAndSharesItsPosts() {
        Ui.logIn("13900070007");
        Robolectric.buildActivity(MainActivity.class).setup();
        AuthorDetailActivity page = authorPage(2);
        RecyclerView list = page.findViewById(R.id.recycler_data);
        // At least six rows, since author 2 has six seed posts.
        Ui.waitFor("the author's posts", () -> list.getAdapter().getItemCount() >= 6);
        Ui.layout(list);
        // The expected first row is page 1 of the author's posts, read through the API.
        NewsItemData first = api().fetchFocusSingleAuthorArticles(2, 1).blockingFirst().data.get(0);
        assertEquals(first.getTitle(), text(row(list, 0), R.id.tv_new_title));

        row(list, 0).findViewById(R.id.layout_container).performClick();
        Ui.waitFor("the post to play", () -> CommonData.curPlayer.isPlaying()
                && CommonData.curPlayer.getPlayingSong().getId() == first.getId());
        // Lets delayed work on the main looper run for 600 ms before the play status icon of the
        // row is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Ui.layout(list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_play_status).getVisibility());

        // The like is checked as a flip from whatever state the post had, so the test holds
        // whether or not the post was liked already.
        boolean liked = first.isLaudFlag();
        row(list, 0).findViewById(R.id.img_laud).performClick();
        Ui.waitFor("the like", () -> row(list, 0).findViewById(R.id.img_laud).isActivated() != liked);
        assertEquals(!liked, api().fetchDetail(first.getId()).blockingFirst().data.isLaudFlag());

        row(list, 0).findViewById(R.id.img_share).performClick();
        // Share opens a PopupWindow. Its WeChat entry must start an activity in the WeChat package
        // whose extras carry the post's /share/article/<id> link.
        PopupWindow share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.layout_share_wx).performClick();
        Intent sent = Ui.nextStarted();
        assertEquals(Host.WECHAT_PACKAGE, sent.getComponent().getPackageName());
        assertTrue(sent.getExtras().toString().contains("/share/article/" + first.getId()));
    }

    @Test
    public void authorPageLoadsItsNextPagesAndAPageThatFailedOnTheNextTry() throws Exception {
        Ui.logIn("13900070010");
        // 41 posts give pages of 20, 20 and 1. The first page shows 20, the second page's request
        // fails once, and two more scrolls to the end bring 40 and then 41, after which the footer
        // shows the end.
        for (int i = 1; i <= 41; i++) {
            RecordPublishTest.publishOnServer("作者帖子" + i);
        }
        RecyclerView list = authorPage(CommonData.mUserInfo.getId()).findViewById(R.id.recycler_data);
        // Counted through the inner adapter, so the header and footer rows are left out of the
        // count.
        RecyclerView.Adapter posts = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        Ui.waitFor("the first page", () -> posts.getItemCount() == 20);
        Ui.layout(list);
        Ui.failNextPageThen(list, () -> {
            for (int rows : new int[]{40, 41}) {
                Ui.scrollToEndAgain(list);
                Ui.waitFor(rows + " posts", () -> posts.getItemCount() == rows);
            }
        });
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
    }

    @Test
    public void authorPageHidesTheFollowButtonOnTheUsersOwnPage() {
        Ui.logIn("13900070008");
        // The user's own id opens the page, where the follow button must be GONE.
        AuthorDetailActivity page = authorPage(CommonData.mUserInfo.getId());
        Ui.waitFor("the user's page", () -> text(page, R.id.tv_user_name).equals("用户0008"));
        assertEquals(View.GONE, page.findViewById(R.id.tv_focus_status).getVisibility());
    }

    private static APIService api() {
        // Each call builds a new service from RetrofitConfig.
        return RetrofitConfig.createService();
    }

    /** Follows the seed authors not yet followed by the logged-in user. */
    private static void follow(int... authorIds) {
        for (int id : authorIds) {
            // The status is checked first, so the change call only ever turns a follow on.
            if (!api().fetchAuthorDetailInfo(id).blockingFirst().data.isFocusFlag()) {
                api().chgFocusAuthorStatus(id).blockingFirst();
            }
        }
    }

    /** Shows the focus tab and waits for its first page. */
    private static RecyclerView focusList(MainActivity main) {
        main.findViewById(R.id.layout_focus).performClick();
        // FocusFragment is taken as index 1 of MainActivity's fragments, the same lookup that
        // focus does.
        FocusFragment fragment = (FocusFragment) main.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_data);
        // Waits for rows in the fragment's adapterNewsList, then lays the list out so that row can
        // find view holders.
        Ui.waitFor("the focus list", () -> rows(list) > 0);
        Ui.layout(list);
        return list;
    }

    private static FocusFragment focus(RecyclerView list) {
        // The list's context is cast to MainActivity, so this helper and rows work only for the
        // focus tab's list.
        return (FocusFragment) ((MainActivity) list.getContext()).getSupportFragmentManager().getFragments().get(1);
    }

    private static int rows(RecyclerView list) {
        return focus(list).adapterNewsList.size();
    }

    private static AuthorDetailActivity authorPage(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity.class);
        // The author's id is passed as the "userId" extra of the starting Intent.
        intent.putExtra("userId", userId);
        return Robolectric.buildActivity(AuthorDetailActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // The view holder is null until the list has been laid out with that row on screen, which
        // is why Ui.layout comes before each use.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        // The same read as the overload above, looked up inside one row's view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
