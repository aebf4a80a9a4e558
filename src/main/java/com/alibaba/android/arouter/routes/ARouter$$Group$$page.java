/*
 * Registers twelve activity routes under the "page" group by filling a path-keyed map of RouteMeta
 * entries. The caller passes its route map to loadInto, and each put keys an entry by its path, so
 * an existing entry with the same path is replaced. Every entry has the same group name and the
 * same two trailing numeric arguments, and only the author and play routes declare parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.soltatra.hurecord.activity.AboutActivity;
import com.soltatra.hurecord.activity.AudioPlayActivity;
import com.soltatra.hurecord.activity.AuthorDetailActivity;
import com.soltatra.hurecord.activity.FocusAuthorActivity;
import com.soltatra.hurecord.activity.LoginActivity;
import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.PostedAudioActivity;
import com.soltatra.hurecord.activity.ProfileActivity;
import com.soltatra.hurecord.activity.SelectBgMusicActivity;
import com.soltatra.hurecord.activity.SettingActivity;
import com.soltatra.hurecord.activity.SplashActivity;
import com.soltatra.hurecord.activity.UploadAudioActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so calling loadInto again on the same map just replaces the same twelve entries.
 */
public class ARouter$$Group$$page implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Routes without parameters pass null instead of an empty map, and the path appears both
        // as the map key and inside RouteMeta, so change the two together.
        atlas.put("/page/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/page/about", "page", null, -1, -2147483648));
        atlas.put("/page/audiorecord", RouteMeta.build(RouteType.ACTIVITY, UploadAudioActivity.class, "/page/audiorecord", "page", null, -1, -2147483648));
        // The double-brace HashMap is an anonymous subclass with one entry, mapping the name
        // userId to 3.
        atlas.put("/page/author", RouteMeta.build(RouteType.ACTIVITY, AuthorDetailActivity.class, "/page/author", "page", new HashMap<String, Integer>() {{put("userId", 3); }}, -1, -2147483648));
        atlas.put("/page/focusauthor", RouteMeta.build(RouteType.ACTIVITY, FocusAuthorActivity.class, "/page/focusauthor", "page", null, -1, -2147483648));
        atlas.put("/page/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/page/login", "page", null, -1, -2147483648));
        atlas.put("/page/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/page/main", "page", null, -1, -2147483648));
        // Follows the author route's pattern, with one parameter named data mapped to 9.
        atlas.put("/page/play", RouteMeta.build(RouteType.ACTIVITY, AudioPlayActivity.class, "/page/play", "page", new HashMap<String, Integer>() {{put("data", 9); }}, -1, -2147483648));
        atlas.put("/page/postaudios", RouteMeta.build(RouteType.ACTIVITY, PostedAudioActivity.class, "/page/postaudios", "page", null, -1, -2147483648));
        atlas.put("/page/profile", RouteMeta.build(RouteType.ACTIVITY, ProfileActivity.class, "/page/profile", "page", null, -1, -2147483648));
        atlas.put("/page/selectmusic", RouteMeta.build(RouteType.ACTIVITY, SelectBgMusicActivity.class, "/page/selectmusic", "page", null, -1, -2147483648));
        atlas.put("/page/setting", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/page/setting", "page", null, -1, -2147483648));
        // The order of these puts matters only if two entries share a path, and none here do.
        atlas.put("/page/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/page/splash", "page", null, -1, -2147483648));
    }
}
