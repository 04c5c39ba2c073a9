/*
 * Wraps MusicDatabaseHelper so inserts, deletes and queries run on RxJava's computation scheduler.
 * insert and delete return at once without a result, while queryAsync reads every record, passes
 * the list through a caller's filter and hands the result back on the Android main thread.
 */
package com.ksyun.ts.shortvideo.common.download;

import android.content.Context;

import com.ksyun.ts.shortvideo.common.model.MusicInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Runs music table writes and reads off the calling thread. Each call builds its own
 * MusicDatabaseHelper, and the helper closes its database after every operation.
 */
class MusicStore {
    private Context context;

    MusicStore(Context context){
        this.context = context;
    }

    /**
     * fromArray emits on the caller's thread, and observeOn moves the database write onto a
     * computation thread, so the caller never waits on SQLite.
     */
    void insert(final MusicInfo musicInfo){
        Observable.fromArray(musicInfo)
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<MusicInfo>() {
                    @Override
                    public void accept(MusicInfo musicInfo) throws Exception {
                        insertMusic(musicInfo);
                    }

                    void insertMusic(MusicInfo musicInfo) {
                        MusicDatabaseHelper dbHelper = new MusicDatabaseHelper(context);
                        dbHelper.insert(musicInfo);
                    }
                });
    }

    /**
     * The record is removed by its Id on a computation thread, just as insert adds it.
     */
    void delete(final MusicInfo musicInfo){
        Observable.fromArray(musicInfo)
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<MusicInfo>() {
                    @Override
                    public void accept(MusicInfo musicInfo) throws Exception {
                        deleteMusic(musicInfo);
                    }

                    void deleteMusic(MusicInfo musicInfo) {
                        MusicDatabaseHelper dbHelper = new MusicDatabaseHelper(context);
                        dbHelper.delete(musicInfo);
                    }
                });
    }

    /**
     * Both the query and the filter run on computation threads, so the filter may do blocking work
     * such as file checks or further deletes. Only the final callback runs on the main thread.
     */
    void queryAsync(final Function<List<MusicInfo>,List<MusicInfo>> filter,
                    final Consumer<List<MusicInfo>> callback){
        Observable.create(new ObservableOnSubscribe<List<MusicInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MusicInfo>> emitter) throws Exception {
                MusicDatabaseHelper dbHelper = new MusicDatabaseHelper(context);
                emitter.onNext(dbHelper.queryAll());
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(Schedulers.computation())
        .map(filter)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);

    }


}
