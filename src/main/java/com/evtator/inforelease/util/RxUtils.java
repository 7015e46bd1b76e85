/*
 * 用RxJava在后台线程执行RxSimpleTask.doSth，延时可选，然后在主线程回调onNext、onComplete或onError。 Each call builds a
 * one-shot Observable that emits exactly one value. A null result is replaced by a plain Object,
 * so onNext always fires before onComplete. Only the computation variant returns its observer, so
 * only that task can be cancelled with dispose(). The io variant calls doSth without arguments.
 */
package com.evtator.inforelease.util;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * RxJava工具类
 */

public class RxUtils {
    private RxUtils() {
    }

    /**
     * 在计算线程执行
     *
     * @param rxSimpleTask 执行的任务
     * @param <T>
     * @return
     */
    public static <T> DisposableObserver computation(final RxSimpleTask rxSimpleTask, final Object... args) {
        // A delay of 0 still passes through the delay operator, so callbacks are always delivered
        // asynchronously on the main thread.
        return computation(0, rxSimpleTask, args);
    }

    /**
     * 在计算线程执行
     *
     * @param delayMillis  延时时间
     * @param rxSimpleTask 执行的任务
     * @param <T>
     * @return
     */
    public static <T> DisposableObserver computation(long delayMillis, final RxSimpleTask rxSimpleTask, final Object... args) {
        // With RxJava's default delay behaviour, an exception thrown by doSth reaches onError
        // without waiting for delayMillis. Only onNext and onComplete are delayed.
        Observable<T> observable = Observable.<T>create(e -> {
            T t = (T) rxSimpleTask.doSth(args);
            // The substitute Object is cast unchecked to T, so an onNext that expects a specific
            // type gets a plain Object when the task returned null.
            if (t == null) {
                t = (T) new Object();
            }
            e.onNext(t);
            e.onComplete();
        }).delay(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        // After the caller disposes the returned observer, the isDisposed checks suppress every
        // callback that would still have arrived.
        DisposableObserver<T> observer = new DisposableObserver<T>() {
            @Override
            public void onNext(T value) {
                if (!isDisposed()) {
                    rxSimpleTask.onNext(value);
                }

            }

            @Override
            public void onError(Throwable e) {
                if (!isDisposed()) {
                    rxSimpleTask.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (!isDisposed()) {
                    rxSimpleTask.onComplete();
                }
            }
        };
        // Subscribing starts the work immediately; the caller only receives the handle for
        // disposal.
        observable.subscribe(observer);
        return observer;
    }

    /**
     * 在新线程执行
     *
     * @param rxSimpleTask 执行的任务
     * @param <T>
     */
    public static <T> void newThread(final RxSimpleTask rxSimpleTask, final Object... args) {
        // Each call runs on a freshly created thread, unlike the pooled computation scheduler.
        newThread(0, rxSimpleTask, args);
    }

    /**
     * 在新线程执行
     *
     * @param delayMillis  延时时间
     * @param rxSimpleTask 执行的任务
     * @param <T>
     */
    public static <T> void newThread(long delayMillis, final RxSimpleTask rxSimpleTask, final Object... args) {
        // The observer is created inline and not returned, so this task cannot be disposed from
        // outside and always runs to completion.
        Observable.<T>create(e -> {
            T t = (T) rxSimpleTask.doSth(args);
            if (t == null) {
                t = (T) new Object();
            }
            e.onNext(t);
            e.onComplete();
        }).delay(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<T>() {
                    @Override
                    public void onNext(T value) {
                        if (!isDisposed()) {
                            rxSimpleTask.onNext(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDisposed()) {
                            rxSimpleTask.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!isDisposed()) {
                            rxSimpleTask.onComplete();
                        }
                    }
                });
    }

    /**
     * 在IO线程执行
     *
     * @param rxSimpleTask 执行的任务
     * @param <T>
     */
    public static <T> void io(final RxSimpleTask rxSimpleTask) {
        // No varargs are accepted here, so doSth receives an empty argument array.
        io(0, rxSimpleTask);
    }

    /**
     * 在IO线程执行
     *
     * @param delayMillis  延时时间
     * @param rxSimpleTask 执行的任务
     * @param <T>
     */
    public static <T> void io(long delayMillis, final RxSimpleTask rxSimpleTask) {
        Observable.<T>create(e -> {
            // Called with no arguments, so a task that reads args[0] would throw; the resulting
            // exception is routed to onError.
            T t = (T) rxSimpleTask.doSth();
            if (t == null) {
                t = (T) new Object();
            }
            e.onNext(t);
            e.onComplete();
        }).delay(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<T>() {
                    @Override
                    public void onNext(T value) {
                        if (!isDisposed()) {
                            rxSimpleTask.onNext(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDisposed()) {
                            rxSimpleTask.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!isDisposed()) {
                            rxSimpleTask.onComplete();
                        }
                    }
                });
    }

    /**
     * 异步任务抽象类
     *
     * @param <T> 泛型
     */
    public static abstract class RxSimpleTask<T> {

        @NonNull
        public T doSth(Object... args) {
            return getDefault();
        }

        /**
         * Overriding this changes the value a task emits when it does not override doSth.
         */
        public T getDefault() {
            return null;
        }

        /**
         * These callbacks run on the Android main thread because of observeOn(mainThread).
         */
        public void onNext(T value) {
        }

        public void onError(Throwable e) {
        }

        public void onComplete() {
        }
    }
}
