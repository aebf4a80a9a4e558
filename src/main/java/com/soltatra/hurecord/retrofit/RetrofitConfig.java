/*
 * Builds and caches one Retrofit client for the app's API and hands out APIService implementations
 * from it. Each request first passes through LoggingInterceptor as an application interceptor,
 * which logs it and adds a JSON content-type header. It then passes through tokenInterceptor at
 * the network level, which adds device and login headers. On a 401 reply tokenInterceptor clears
 * the token and avatar URL both in CommonData and in SPUtil storage.
 */
package com.soltatra.hurecord.retrofit;

import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.SPUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitConfig
{
    private static final int CONNECT_TIMEOUT = 5;
    /**
     * The hurecord.api.host system property overrides the default host. If the value has a path,
     * that path must end in a slash, or Retrofit.Builder.baseUrl throws.
     */
    public static final String API_HOST = System.getProperty("hurecord.api.host", "http://api.audio-app.example");
    private static Retrofit retrofitIns;
    private static APIService apiService;


    public static Retrofit getInstance()
    {
        if (retrofitIns == null) {
            // The connect timeout is 5 seconds, while read and write timeouts keep OkHttp's
            // defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(tokenInterceptor)
                    .addInterceptor(new LoggingInterceptor())
                    .build();
            retrofitIns = new Retrofit.Builder()
                    .baseUrl(API_HOST)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofitIns;
    }

    public static <S> S createService(Class<S> serviceClass)
    {
        return getInstance().create(serviceClass);
    }

    /**
     * Unlike the generic overload, this caches the APIService, so later calls return the same
     * proxy.
     */
    public static APIService createService()
    {
        if (apiService == null) {
            apiService = getInstance().create(APIService.class);
        }
        return apiService;
    }

    public static RequestBody str2ReqBody(String str)
    {
        return RequestBody.create(MediaType.parse("text/plain"), str);
    }

    static class LoggingInterceptor implements Interceptor
    {

        private final Charset UTF8 = Charset.forName("UTF-8");

        @Override
        public Response intercept(Chain chain)
                throws IOException
        {
            Request request = chain.request();

            // The start time is taken before logging, so the reported time covers the whole
            // downstream chain. For example, t2 - t1 = 12,345,678 ns prints as 12.3ms.
            long t1 = System.nanoTime();
            CommonUtil.trackLogDebug(
                    String.format("Sending request %s on %s-%s", request.url(), chain.connection(), request.headers()));
            CommonUtil.trackLogDebug(String.format("Sending request body %s", request.body()));

            Request newRequest;
            try {
                newRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                        .build();
            }
            catch (Exception e) {
                // If building the new request fails, the original request is sent unchanged and
                // timed the same way.
                CommonUtil.trackLogDebug("addHeader Error");
                e.printStackTrace();
                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                CommonUtil.trackLogDebug(String.format(Locale.getDefault(),
                        "Received response for %s in %.1fms", response.request()
                                .url(), (t2 - t1) / 1e6d));

                return response;
            }
            Response response = chain.proceed(newRequest);

            long t2 = System.nanoTime();
            CommonUtil.trackLogDebug(String.format(Locale.getDefault(),
                    "Received response for %s in %.1fms", response.request()
                            .url(), (t2 - t1) / 1e6d));

            return response;
        }

        /**
         * Replaces each backslash-u escape of four hex digits with its character, so the escape
         * for 0041 becomes A. Null or empty input returns null, and a non-hex digit makes parseInt
         * throw NumberFormatException.
         */
        public String unicodetoString(String text)
        {
            if ((text == null) || ("".equals(text))) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (; ; )
            {
                int j = text.indexOf("\\u", i);
                if (j == -1) {
                    builder.append(text.substring(i));
                    break;
                }
                builder.append(text.substring(i, j));
                // A full escape needs six characters starting at j, and j + 5 < length ensures the
                // last hex digit at j + 5 exists. For example, with length 6 and j = 0 the check
                // passes.
                if (j + 5 < text.length())
                {
                    i = j + 6;
                    builder.append((char) Integer.parseInt(text.substring(j + 2, i), 16));
                }
                else
                {
                    // 末尾不完整的转义原样保留
                    builder.append(text.substring(j));
                    break;
                }
            }
            return builder.toString();
        }
    }


    /**
     * Registered as a network interceptor, so it runs after the application interceptors and sees
     * each request that actually goes on the wire, redirects included.
     */
    static Interceptor tokenInterceptor = new Interceptor()
    {
        @Override
        public Response intercept(Chain chain)
                throws IOException
        {
            Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("device-type", "android");
            // The access-token header is added only when CommonData reports a login, so anonymous
            // requests carry only device-type.
            if (CommonData.userLogined()) {
                builder.addHeader("access-token", CommonData.token);
            }
            Response response = chain.proceed(builder.build());
            // token 失效时清除本地登录信息
            if (response != null && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Clearing both the in-memory fields and the SPUtil keys means later requests, and
                // anything read back from SPUtil, no longer see the rejected token. The response
                // itself is still returned to the caller.
                CommonData.token = "";
                CommonData.avatarUrl = "";
                SPUtil.getInstance().remove("token");
                SPUtil.getInstance().remove("avatarurl");
            }
            return response;
        }
    };

}
