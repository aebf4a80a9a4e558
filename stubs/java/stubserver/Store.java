// Stand-in for the app's own server (not reachable here): this part holds that server's state in
// memory (users and tokens, audio posts, follows, likes, listening history, background music,
// uploaded files), seeds it with data of its own, and turns it into the JSON shapes the app reads.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final class User {
        int id;
        String accountType;
        String account;
        String nickName;
        String avatar;
        int gender = 1;                                       // 1 male, 0 female
        String address;
        Double longitude;
        Double latitude;
        final Map<Integer, Long> following = new LinkedHashMap<>(); // author id -> time followed
        final LinkedList<Integer> history = new LinkedList<>();   // post ids, last listened first
    }

    static final class Post {
        int id;
        int userId;
        String title;
        String summery;
        String picture;
        String sourceUrl;
        long createTime;
        int readNum;
        int laudNum;
        boolean promoted;                                     // shown in the recommend list
        int seconds;                                          // length of the generated audio
        final Set<Integer> lauders = new HashSet<>();
    }

    static final class Music {
        int id;
        String title;
        long createTime;
        int createId;
        double freq;
        int seconds;
    }

    static final class Upload {
        final byte[] data;
        final String contentType;

        Upload(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    final String base;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Music> music = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private int nextUserId = 1;
    private int nextPostId = 1;

    Store(String base) {
        this.base = base;
        seed();
    }

    // ---- seed data ----

    private void seed() {
        long now = System.currentTimeMillis();
        String[][] authors = {
                {"晨间读报", "1"}, {"科技速递", "0"}, {"故事电台", "0"}, {"英语角", "1"}};
        String[][] titles = {
                {"今日要闻速览", "城市早高峰出行提示", "周末天气与出行", "一周财经回顾", "社区新闻播报", "体育赛事快讯"},
                {"手机续航的小技巧", "什么是边缘计算", "家用路由器怎么选", "开源软件入门", "智能家居的安全设置", "电子书阅读器对比"},
                {"睡前故事：月亮船", "民间传说：白蛇", "短篇朗读：雨夜", "童话：小熊找蜂蜜", "散文：秋天的来信", "寓言：守株待兔"},
                {"每日一句英语口语", "旅行英语：机场篇", "英语绕口令练习", "英文歌曲赏析", "商务英语邮件写作", "慢速英语新闻听力"}};
        for (String[] a : authors) {
            User u = newUser("seed", a[0]);
            u.nickName = a[0];
            u.gender = Integer.parseInt(a[1]);
        }
        // 24 posts, interleaved by author, the newest last; every other one is promoted.
        int n = 0;
        for (int round = 0; round < 6; round++) {
            for (int a = 0; a < authors.length; a++) {
                Post p = new Post();
                p.id = nextPostId++;
                p.userId = a + 1;
                p.title = titles[a][round];
                p.summery = authors[a][0] + "：" + p.title;
                p.picture = base + "media/picture/" + p.id + ".png";
                p.sourceUrl = base + "media/audio/" + p.id + ".mp3";
                p.seconds = 6 + (p.id * 7) % 25;
                p.createTime = now - (24 - n) * 3 * 3600 * 1000L;
                p.readNum = 40 + (p.id * 37) % 400;
                p.laudNum = 3 + (p.id * 13) % 60;
                p.promoted = n % 2 == 0;
                posts.put(p.id, p);
                n++;
            }
        }
        follow(users.get(1), users.get(2), now - 86400000L);
        follow(users.get(1), users.get(3), now - 7200000L);
        follow(users.get(4), users.get(1), now - 3600000L);

        String[] musicTitles = {"轻快钢琴", "舒缓吉他", "清晨鸟鸣", "夜晚星空"};
        double[] freqs = {440.0, 329.63, 523.25, 261.63};
        for (int i = 0; i < musicTitles.length; i++) {
            Music m = new Music();
            m.id = i + 1;
            m.title = musicTitles[i];
            m.createTime = now - (musicTitles.length - i) * 86400000L;
            m.createId = 1;
            m.freq = freqs[i];
            m.seconds = 4 + i;
            music.put(m.id, m);
        }
    }

    private User newUser(String accountType, String account) {
        User u = new User();
        u.id = nextUserId++;
        u.accountType = accountType;
        u.account = account;
        u.avatar = base + "media/avatar/" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    // ---- users and tokens ----

    User userByToken(String token) {
        if (token == null) return null;
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Finds the user of this account or creates one from the given profile. */
    User findOrCreate(String accountType, String account, String nickName, Integer gender, String avatar) {
        for (User u : users.values()) {
            if (accountType.equals(u.accountType) && account.equals(u.account)) {
                return u;
            }
        }
        User u = newUser(accountType, account);
        if (nickName != null && !nickName.isEmpty()) {
            u.nickName = nickName;
        } else if (accountType.equals("phone") && account.length() >= 4) {
            u.nickName = "用户" + account.substring(account.length() - 4);
        } else {
            u.nickName = "用户" + u.id;
        }
        if (gender != null) u.gender = gender;
        if (avatar != null && !avatar.isEmpty()) u.avatar = avatar;
        return u;
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    int followers(User u) {
        int n = 0;
        for (User other : users.values()) {
            if (other.following.containsKey(u.id)) n++;
        }
        return n;
    }

    int laudedNum(User u) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.userId == u.id) n += p.laudNum;
        }
        return n;
    }

    /** Toggles following; answers the new state. */
    boolean toggleFollow(User me, User author) {
        if (me.following.remove(author.id) != null) {
            return false;
        }
        follow(me, author, System.currentTimeMillis());
        return true;
    }

    private void follow(User me, User author, long when) {
        me.following.put(author.id, when);
    }

    /** The followed authors (id -> time followed), the latest followed first. */
    List<Map.Entry<Integer, Long>> following(User me) {
        List<Map.Entry<Integer, Long>> out = new ArrayList<>(me.following.entrySet());
        Collections.reverse(out);
        return out;
    }

    // ---- posts ----

    /** Toggles the user's like; answers true when it was taken back. */
    boolean toggleLaud(Post p, User me) {
        if (p.lauders.remove(me.id)) {
            p.laudNum = Math.max(0, p.laudNum - 1);
            return true;
        }
        p.lauders.add(me.id);
        p.laudNum++;
        return false;
    }

    void read(Post p, User me) {
        p.readNum++;
        if (me != null) {
            me.history.remove(Integer.valueOf(p.id));
            me.history.addFirst(p.id);
        }
    }

    Post publish(User me, String title, String picture, String sourceUrl) {
        Post p = new Post();
        p.id = nextPostId++;
        p.userId = me.id;
        p.title = title;
        p.summery = title;
        p.picture = picture == null ? "" : picture;
        p.sourceUrl = sourceUrl;
        p.createTime = System.currentTimeMillis();
        posts.put(p.id, p);
        return p;
    }

    void delete(Post p) {
        posts.remove(p.id);
        for (User u : users.values()) {
            u.history.remove(Integer.valueOf(p.id));
        }
    }

    List<Post> recommend() {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.promoted) out.add(p);
        }
        return newestFirst(out);
    }

    List<Post> square() {
        return newestFirst(new ArrayList<>(posts.values()));
    }

    List<Post> byAuthor(int userId) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.userId == userId) out.add(p);
        }
        return newestFirst(out);
    }

    List<Post> focusFeed(User me) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (me.following.containsKey(p.userId)) out.add(p);
        }
        return newestFirst(out);
    }

    List<Post> history(User me) {
        List<Post> out = new ArrayList<>();
        for (Integer id : me.history) {
            Post p = posts.get(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    private static List<Post> newestFirst(List<Post> list) {
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                if (a.createTime != b.createTime) return a.createTime > b.createTime ? -1 : 1;
                return b.id - a.id;
            }
        });
        return list;
    }

    // ---- JSON views (field names as the app's pojos read them) ----

    /** UserDetail */
    Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        if (token != null) m.put("token", token);
        m.put("nickName", u.nickName);
        m.put("avatar", u.avatar);
        m.put("gender", u.gender);
        m.put("focusNum", followers(u));
        m.put("focusingNum", u.following.size());
        m.put("laudedNum", laudedNum(u));
        return m;
    }

    /** NewsItemData, with the viewer's like and follow flags. */
    Map<String, Object> postJson(Post p, User viewer) {
        User author = users.get(p.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("title", p.title);
        m.put("picture", p.picture);
        m.put("sourceUrl", p.sourceUrl);
        m.put("summery", p.summery);
        m.put("createTime", p.createTime);
        m.put("userId", p.userId);
        m.put("readNum", p.readNum);
        m.put("laudNum", p.laudNum);
        m.put("favoriteNum", 0);
        m.put("nickName", author.nickName);
        m.put("avatar", author.avatar);
        m.put("gender", author.gender);
        m.put("favoriteFlag", false);
        m.put("laudFlag", viewer != null && p.lauders.contains(viewer.id));
        m.put("focusFlag", viewer != null && viewer.following.containsKey(p.userId));
        m.put("auditStatus", 1);
        m.put("status", 1);
        m.put("categoryType", 1);
        m.put("typeId", p.promoted ? 1 : 0);
        m.put("from", author.nickName);
        return m;
    }

    /** AuthorDetail */
    Map<String, Object> authorJson(User a, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("nickName", a.nickName);
        m.put("avatar", a.avatar);
        m.put("gender", String.valueOf(a.gender));
        m.put("focusNum", followers(a));
        m.put("focusingNum", a.following.size());
        m.put("laudedNum", laudedNum(a));
        m.put("focusFlag", viewer != null && viewer.following.containsKey(a.id));
        return m;
    }

    /** FocusAuthorPojo */
    Map<String, Object> focusAuthorJson(User a, long since) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("authorId", a.id);
        m.put("createTime", since);
        m.put("nickName", a.nickName);
        m.put("avatar", a.avatar);
        m.put("focusNum", followers(a));
        return m;
    }

    /** BgMusicPojo */
    Map<String, Object> musicJson(Music mu) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", mu.id);
        m.put("title", mu.title);
        m.put("sourceLink", base + "media/music/" + mu.id + ".mp3");
        m.put("createTime", mu.createTime);
        m.put("createId", mu.createId);
        return m;
    }
}
