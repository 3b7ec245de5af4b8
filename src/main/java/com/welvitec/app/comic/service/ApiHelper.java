/*
 * Applies standard threading and error filtering to any ComicService call.
 */
package com.welvitec.app.comic.service;

import android.content.Context;

import com.welvitec.app.comic.model.Wrapper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiHelper {

    /**
     * 在 io 线程请求，主线程接收，只放行 err_code >= 0 的结果
     */
    public static <T> Observable<Wrapper<T>> addFilter(Observable<Wrapper<T>> observable, Context context) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Wrapper<T>, Boolean>() {
                    @Override
                    public Boolean call(Wrapper<T> wrapper) {
                        return wrapper.err_code >= 0;
                    }
                });
    }
}
