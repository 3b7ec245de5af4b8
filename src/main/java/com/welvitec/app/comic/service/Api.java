/*
 * Holds one lazily built Retrofit client for the comic server behind the SERVICE enum singleton,
 * with the server base URL read from a system property. obtain builds the client on first use, and
 * setHost rebuilds it only when the property value has changed. ComicService declares the HTTP
 * endpoints, each returning an RxJava Observable of a Gson-parsed Wrapper.
 */
package com.welvitec.app.comic.service;

import com.welvitec.app.comic.model.Album;
import com.welvitec.app.comic.model.ComicAlbum;
import com.welvitec.app.comic.model.Images;
import com.welvitec.app.comic.model.Wrapper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public enum Api {
    SERVICE;

    /**
     * 服务器地址的设置项，默认为本机上的服务器
     */
    public static final String HOST_PROPERTY = "comic.host";
    public static final String DEFAULT_HOST = "http://127.0.0.1:8848/";

    private ComicService mService;
    private String mHost;

    /**
     * 按设置项连接服务器
     */
    public synchronized void setHost() {
        // Retrofit requires the base URL to end with a slash, because endpoint paths such as
        // comic/list are resolved relative to it.
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        // Skips the rebuild when a client already exists for the same host, so repeated calls are
        // cheap.
        if (mService == null || !host.equals(mHost)) {
            mHost = host;
            mService = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ComicService.class);
        }
    }

    public static ComicService obtain() {
        // Locks the same monitor as the synchronized setHost, so first-time creation happens once
        // even under concurrent calls; a later property change is not picked up here until setHost
        // is called.
        synchronized (SERVICE) {
            if (SERVICE.mService == null) {
                SERVICE.setHost();
            }
            return SERVICE.mService;
        }
    }

    public interface ComicService {
        @GET("comic/list")
        Observable<Wrapper<ComicAlbum.Model>> comicList(@Query("pageSize") int pageSize, @Query("page") int page);

        @GET("comic/album")
        Observable<Wrapper<Album>> getAlbum(@Query("mid") String mid, @Query("aid") String aid,
                                            @Query("type") String type, @Query("pageSize") int pageSize,
                                            @Query("page") int page);

        @GET("comic/like")
        Observable<Wrapper<Object>> likeComic(@Query("id") String id);

        @GET("comic/ids")
        Observable<Wrapper<Images>> getCmicsByIds(@Query("ids") String ids);

        @FormUrlEncoded
        @POST("feedback")
        Observable<Wrapper<Void>> feedback(@Field("phone") String phone, @Field("email") String email,
                                           @Field("content") String content);
    }
}
