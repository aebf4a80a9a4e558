/*
 * Drives the login and profile screens under Robolectric and checks what the user sees: toasts,
 * button texts, started screens and the saved token. Most steps tap a view with click, which also
 * runs the main looper's due work, then wait for another thread's answer before asserting. Login
 * state lives in CommonData's statics and in the "token" value of SPUtil, so several tests clear
 * or set these by hand to stand for a new process start. leaveMainBeforeItsAnswers holds every API
 * answer back until the main screen is destroyed, to check what late answers do.
 */
package com.soltatra.hurecord;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltatra.hurecord.activity.LoginActivity;
import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.SettingActivity;
import com.soltatra.hurecord.activity.SplashActivity;
import com.soltatra.hurecord.fragments.ProfileFragment;
import com.soltatra.hurecord.pojo.UserDetail;
import com.soltatra.hurecord.retrofit.APIService;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.SPUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Login by phone + SMS code or QQ/WeChat, 401 handling, and the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {
    /**
     * ButterKnife's click listeners drop a tap until a runnable they post has run; a process
     * starts with taps enabled, but the sandbox keeps the flag from the test before.
     */
    @Before
    public void enableTaps() throws ReflectiveOperationException {
        // Reflection by class name reaches the private static flag; setting it to true lets this
        // test's first tap through even if the previous test left it false.
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Accounts set with UMShareAPI.setAccount outlive a test; with none set, a QQ tap ends as
     * cancelled, which is what the first part of the QQ/WeChat test expects.
     */
    @After
    public void takeAccountsAway() {
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, null);
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void loggedOutProfileTabSendsEveryEntryButSettingsToLogin() {
        // setup takes the activity through create, start and resume, so its views exist for
        // findViewById.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile));
        View profile = profileOf(main).getView();
        assertFalse(profileOf(main).isHidden());
        assertEquals("未登录，点击登录", text(profile, R.id.tv_user_name));
        assertEquals("", text(profile, R.id.tv_fav_num));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.img_sex).getVisibility());
        // Each of these entries, the avatar and the name row among them, needs a login;
        // nextStartedClass takes one started intent per tap, so an extra or a missing start fails
        // a later assertion.
        for (int id : new int[]{R.id.img_change, R.id.layout_profile, R.id.layout_fav_list,
                R.id.layout_focus_list, R.id.layout_upload_list}) {
            click(profile.findViewById(id));
            assertEquals(LoginActivity.class.getName(), nextStartedClass());
        }
        // Settings opens without a login.
        click(profile.findViewById(R.id.layout_setting));
        assertEquals(SettingActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void emptyPhoneMalformedNumberAndEmptyCodeEachGiveTheirToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_fetch_code));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits, but the screen's own format check refuses the number before any request
        // goes out.
        setText(login, R.id.et_user_phone, "12345678901");
        click(login.findViewById(R.id.tv_fetch_code));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The phone field still holds the refused number, so the empty code is what gets reported.
        click(login.findViewById(R.id.tv_login));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.et_user_phone, "");
        setText(login, R.id.et_user_code, "1234");
        click(login.findViewById(R.id.tv_login));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // No code request went out, so no countdown disabled the button.
        assertTrue(login.findViewById(R.id.tv_fetch_code).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeRequestCountsDownOnTheButtonUntilZeroOrAFailedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView fetch = login.findViewById(R.id.tv_fetch_code);
        setText(login, R.id.et_user_phone, "13900000502");
        requestCode(fetch);
        assertEquals("60秒后重新获取", fetch.getText().toString());
        assertFalse(fetch.isEnabled());
        // Idling the main looper advances its clock: one second later the text counts down from 60
        // to 59, and 59 seconds more bring back the plain fetch-code text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", fetch.getText().toString());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("获取验证码", fetch.getText().toString());
        assertTrue(fetch.isEnabled());

        // The login checks only emptiness; the server refuses a malformed number, and that stops
        // a running countdown.
        requestCode(fetch);
        // Ten digits: not empty, so the login goes to the server, which answers with the
        // format-error toast.
        setText(login, R.id.et_user_phone, "1390000050");
        setText(login, R.id.et_user_code, "1234");
        click(login.findViewById(R.id.tv_login));
        Ui.waitFor("the refusal", () -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // Had the countdown kept running, these five seconds would show about 55 seconds left
        // instead of the plain text.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("获取验证码", fetch.getText().toString());
        assertTrue(fetch.isEnabled());
        assertFalse(login.isFinishing());
        // No login was kept after the refusal.
        assertFalse(CommonData.userLogined());
    }

    @Test
    public void phoneLoginFromProfileTabIsShownAndKeptAcrossRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile));
        click(profileOf(main).getView().findViewById(R.id.layout_profile));
        LoginActivity login = Ui.open(LoginActivity.class);
        // Pausing and stopping the main screen stands for it lying under the login screen, as on a
        // device.
        controller.pause().stop();
        setText(login, R.id.et_user_phone, "13900000503");
        setText(login, R.id.et_user_code, "2468");
        click(login.findViewById(R.id.tv_login));
        // The login screen finishes once the server has accepted the phone and code.
        Ui.waitFor("the login", () -> login.isFinishing());
        // Restarting and resuming the main screen makes the profile tab show the new login.
        controller.restart().resume();
        View profile = profileOf(main).getView();
        assertEquals("用户0503", text(profile, R.id.tv_user_name));
        assertEquals("获赞 0", text(profile, R.id.tv_fav_num));
        assertEquals("关注 0", text(profile, R.id.tv_focus_num));
        assertEquals("粉丝 0", text(profile, R.id.tv_fans_num));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_sex).getVisibility());
        String token = CommonData.token;
        // The token is kept in SPUtil under "token", which a later start reads.
        assertEquals(token, SPUtil.getInstance().getValue("token", ""));

        // Destroying the screen and clearing the CommonData fields stands for a new process, in
        // which only the saved token survives.
        controller.pause().stop().destroy();
        CommonData.token = "";
        CommonData.avatarUrl = "";
        CommonData.mUserInfo = null;
        // The splash screen reads the saved token and starts the main screen, which Ui.open picks
        // up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity again = Ui.open(MainActivity.class);
        assertEquals(token, CommonData.token);
        View restored = profileOf(again).getView();
        // The profile tab fetches the user with the restored token, so the name arrives some time
        // after the screen opens.
        Ui.waitFor("the user fetched", () -> "用户0503".equals(text(restored, R.id.tv_user_name)));
        assertEquals("关注 0", text(restored, R.id.tv_focus_num));
    }

    @Test
    public void profileTabShowsTheLikesTheUsersPostsGotApartFromTheFans() {
        Ui.logIn("13900000504");
        APIService api = RetrofitConfig.createService();
        // blockingFirst finishes each call before the next one, so the post exists by the time it
        // is liked.
        api.uploadAudio(RetrofitConfig.str2ReqBody("{\"title\":\"获赞\",\"sourceUrl\":\""
                + Host.server().baseUrl() + "media/audio/3.mp3\"}")).blockingFirst();
        Map<String, Object> page = new HashMap<>();
        page.put("page", 1);
        // The user has no other post, so the first post of page 1 is the one just uploaded; liking
        // it adds one like to the user's own figures.
        api.chgLaudPostAction(api.fetchUserPostAudios(page).blockingFirst().data.get(0).getId()).blockingFirst();

        // The next start fetches the user's figures.
        CommonData.mUserInfo = null;
        // With no cached user info, this start fetches the figures again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Ui.open(MainActivity.class);
        click(main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile));
        View profile = profileOf(main).getView();
        Ui.waitFor("the user fetched", () -> "用户0504".equals(text(profile, R.id.tv_user_name)));
        // The like shows in the likes count, while the fans count stays at 0.
        assertEquals("获赞 1", text(profile, R.id.tv_fav_num));
        assertEquals("粉丝 0", text(profile, R.id.tv_fans_num));
    }

    @Test
    public void qqAndWeChatLogInWithTheirAccountTypeAndGenderMapping() {
        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No account is set yet, so the QQ login is cancelled and shows the cancel toast.
        click(cancelled.findViewById(R.id.img_qq_login));
        Ui.waitFor("the cancel", () -> "取消了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancelled.isFinishing());
        assertFalse(CommonData.userLogined());

        // The same uid under both platforms; the genders "女" and "男" map to genderMen 0 and 1.
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, account("social-uid", "QQ小红", "女"));
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account("social-uid", "微信小明", "男"));
        UserDetail qq = socialLogin(R.id.img_qq_login);
        assertEquals("QQ小红", qq.getNickName());
        assertEquals(0, qq.getGenderMen());
        // The avatar is the iconurl that account built from the uid.
        assertEquals("http://127.0.0.1/social-uid.png", qq.getAvatar());
        UserDetail wx = socialLogin(R.id.img_wx_login);
        assertEquals("微信小明", wx.getNickName());
        assertEquals(1, wx.getGenderMen());
        // The same uid is another account under another accountType; the same one under QQ again.
        assertNotEquals(qq.getId(), wx.getId());
        assertEquals(qq.getId(), socialLogin(R.id.img_qq_login).getId());
    }

    @Test
    public void unauthorizedAnswerClosesEveryScreenButLoginAndEndsTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A token the server no longer accepts, saved as an earlier run would have left it.
        SPUtil.getInstance().setValue("token", "expired-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Ui.open(MainActivity.class);
        // The server answers the main screen's request with 401, which closes the main screen but
        // leaves the login screen that is already open.
        Ui.waitFor("the 401 answer", () -> main.isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(CommonData.userLogined());
        // The saved token is cleared along with the login held in memory.
        assertEquals("", SPUtil.getInstance().getValue("token", ""));
    }

    @Test
    public void unauthorizedAnswerAfterTheMainScreenClosedStillEndsTheLogin() throws Exception {
        SPUtil.getInstance().setValue("token", "expired-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Here the 401 arrives after the main screen was destroyed, and it must still end the
        // login.
        leaveMainBeforeItsAnswers();
        Ui.waitFor("the 401 answer", () -> !CommonData.userLogined());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAfterTheMainScreenClosedAreDropped() throws Exception {
        Ui.logIn("13900000505");
        // As at a start with a saved login: the profile tab asks for the user.
        CommonData.mUserInfo = null;
        // The only late answer here is the user fetch, and it must not change the login once the
        // screen is gone.
        leaveMainBeforeItsAnswers();
        assertTrue(CommonData.userLogined());
    }

    /** Opens the main screen and closes it before any of its answers come, then lets them come. */
    private static void leaveMainBeforeItsAnswers() throws Exception {
        // Released once the main screen is destroyed; until then every API call waits in its
        // callable.
        CountDownLatch left = new CountDownLatch(1);
        // asked counts calls made and answered counts calls finished; the wait below compares the
        // two.
        AtomicInteger asked = new AtomicInteger();
        AtomicInteger answered = new AtomicInteger();
        // For each call the handler gets the real service, the method and its arguments, and wraps
        // the call in an Observable that runs only when subscribed.
        Ui.withApi((real, method, args) -> {
            asked.incrementAndGet();
            return Observable.fromCallable(() -> {
                left.await();
                try {
                    // Returns the real call's first item; a failure such as a 401 is thrown on
                    // into the Observable.
                    return ((Observable<?>) method.invoke(real, args)).blockingFirst();
                } finally {
                    // Counted in finally so failed calls count too; without this the wait below
                    // would never see the two counts match.
                    answered.incrementAndGet();
                }
            });
        }, () -> {
            // The screen runs through its whole life while every request it made is still held
            // back.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            left.countDown();
            Ui.waitFor("the answers", () -> answered.get() == asked.get());
            // They reach the main thread a moment after they come.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A real sleep lets the answering threads post to the main looper; the idles before
            // and after run what they posted.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        });
    }

    /** Taps the code button and waits for the stand-in gateway's answer, "sent". */
    private static void requestCode(TextView fetch) {
        // Taking the toast count before the tap makes the wait see a new toast, not an older one
        // with the same text.
        int shown = ShadowToast.shownToastCount();
        click(fetch);
        Ui.waitFor("the code sent", () -> ShadowToast.shownToastCount() > shown);
        // The code-sent toast.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    private static UserDetail socialLogin(int button) {
        // A new login screen each time, since a successful social login finishes the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(button));
        Ui.waitFor("the social login", () -> login.isFinishing());
        // The user info that the login stored.
        return CommonData.mUserInfo;
    }

    private static Map<String, String> account(String uid, String name, String gender) {
        Map<String, String> account = new HashMap<>();
        account.put("uid", uid);
        account.put("name", name);
        account.put("gender", gender);
        // The avatar link is built from the uid.
        account.put("iconurl", "http://127.0.0.1/" + uid + ".png");
        return account;
    }

    private static ProfileFragment profileOf(MainActivity main) {
        // The profile tab is found among the main screen's fragments by its type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return (ProfileFragment) fragment;
            }
        }
        // No profile fragment means the tab was never created.
        throw new AssertionError("no profile tab");
    }

    private static String nextStartedClass() {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent that Ui.nextStarted
        // returns.
        Ui.waitFor("a screen to be started", () -> (next[0] = Ui.nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    /** A tap, then what the main looper has due (the tap listener enables taps again there). */
    private static void click(View view) {
        // performClick returns true only when a listener took the click, so a view without one
        // fails here.
        assertTrue(view.performClick());
        // Runs the work the tap posted, among it the re-enabling of taps.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setText(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }
}
