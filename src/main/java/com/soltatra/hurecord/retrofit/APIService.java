/*
 * Declares the server's REST endpoints for Retrofit: login and logout, article feeds, followed
 * authors, likes, favorites, uploads, background music, update checks, SMS codes and location.
 * RetrofitConfig.createService turns the interface into an implementation whose methods return
 * RxJava Observables, so callers subscribe to run each request. Single results come wrapped in
 * RspData, and article lists come as NewsRspData around an ArrayList of NewsItemData. Paging is
 * passed either as a page query value or inside a QueryMap of options built by the caller.
 */
package com.soltatra.hurecord.retrofit;

import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.pojo.AuthorDetail;
import com.soltatra.hurecord.pojo.BgMusicPojo;
import com.soltatra.hurecord.pojo.FocusAuthorPojo;
import com.soltatra.hurecord.pojo.LaudPostPojo;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.pojo.UserDetail;
import com.soltatra.hurecord.update.UpdateResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface APIService {
    //用户登录获取access-token
    @POST("user/token")
    Observable<RspData<UserDetail>> userLogin(@Body RequestBody body);

    /**
     * Logout sends no body. The only user-specific data in this request is the access-token header
     * that the token interceptor adds while the user is logged in.
     */
    @DELETE("user/token")
    Observable<RspData> userLogout();

    //关注作者 新文章完整列表
    @GET("focus/articles")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchFocusAuthorAllArticles(@QueryMap Map<String, Object> options);

    //关注用户的列表
    @GET("focus/authors")
    Observable<RspData<ArrayList<FocusAuthorPojo>>> fetchFocusAuthors();

    //获取某个作者的完整文章
    @GET("article/author/{authorId}")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchFocusSingleAuthorArticles(@Path("authorId") int authorId, @Query("page") int pageNo);

    //获取单个文章详情
    @GET("article/{articleId}")
    Observable<RspData<NewsItemData>> fetchDetail(@Path("articleId") int articleId);

    //获取关注作者单个信息
    @GET("focus/author/{authorId}")
    Observable<RspData<AuthorDetail>> fetchAuthorDetailInfo(@Path("authorId") int authorId);

    //获取用户个人信息
    @GET("user")
    Observable<RspData<UserDetail>> fetchUserDetailInfo();

    //修改用户关注作者状态
    @PUT("focus/author/{authorId}")
    Observable<RspData> chgFocusAuthorStatus(@Path("authorId") int authorId);

    //切换笔记点赞状态
    @PUT("article/{articleId}/laud")
    Observable<RspData<LaudPostPojo>> chgLaudPostAction(@Path("articleId") int articleId);

    //切换收藏状态
    @PUT("article/{articleId}/favorite")
    Observable<RspData<LaudPostPojo>> chgFavPostAction(@Path("articleId") int articleId);

    //修改用户个人信息
    @PUT("user")
    Observable<RspData> updateUserDetailInfo(@Body RequestBody body);

    //获取用户浏览过的帖子
    @GET("user/history")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchBrowsePosts(@QueryMap Map<String, Object> options);

    //获取用户收藏过的帖子
    @GET("user/favorite")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchFavPosts(@Query("page") int pageNo);

    //获取用户自己发布的帖子
    @GET("user/articles")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchUserPostAudios(@QueryMap Map<String, Object> options);

    //上传音源
    @POST("article")
    Observable<RspData> uploadAudio(@Body RequestBody body);

    //删除发布的音源
    @DELETE("article/{article}")
    Observable<RspData> delUploadedAudio(@Path("article") int article);

    //获取首页推荐帖子列表
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @GET("article/promotion")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchRecommendData(@QueryMap Map<String, Object> options);

    //获取广场首页帖子列表
    @GET("article")
    Observable<NewsRspData<ArrayList<NewsItemData>>> fetchSquareData(@QueryMap Map<String, Object> options);

    //更新浏览帖子计数
    @POST("article/{articleId}/read")
    Observable<RspData> countPostReadNum(@Path("articleId") int articleId);

    //上传文件用到的token
    @GET("file/{bucket}/token")
    Observable<RspData<String>> fetchUploadToken(@Path("bucket") String bucket);

    //获取背景音乐列表
    @GET("music")
    Observable<RspData<ArrayList<BgMusicPojo>>> fetchBgMusicList(@Query("page") int pageNo, @Query("size") int size);

    /**
     * The argument is sent as the v query parameter, so checkUpdateVerison(x) requests
     * version/android?v=x, and the reply is read as an UpdateResult inside RspData.
     */
    @GET("version/android")
    Observable<RspData<UpdateResult>> checkUpdateVerison(@Query("v") String version);

    //获取手机短信验证码
    @GET("user/{phone}/verifyCode")
    Observable<RspData<String>> fetchSMSVerifyCode(@Path("phone") String phone);

    //上传地理位置
    @PUT("user/location")
    Observable<RspData> uploadUserAddress(@Body RequestBody body);
}
