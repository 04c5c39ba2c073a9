/*
 * Keeps downloaded music records in one SQLite table, inside a database file that shares the
 * table's name, at schema version 1. insert, delete and queryAll each open the database and close
 * the helper when done, so a helper serves single operations and callers build a fresh one each
 * time.
 */
package com.ksyun.ts.shortvideo.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ksyun.ts.shortvideo.common.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

class MusicDatabaseHelper extends SQLiteOpenHelper {


    private static final String TABLE_NAME = "musicInfo";

    MusicDatabaseHelper(Context context) {
        super(context, TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order here is the order queryAll reads back by index: Id, Name, Download,
        // Audition, Path, status, progress.
        String CREATE_TABLE = "create table "+TABLE_NAME+" (Id integer primary key autoincrement, Name text, "+
                "Download text,Audition text, Path text,status integer,progress float)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
    /**
     * The MusicInfo's own id is written into Id. SQLiteDatabase.insert returns -1 rather than
     * throwing on a constraint failure, so a record whose Id already exists leaves the stored row
     * unchanged.
     */
    void insert(MusicInfo musicInfo) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Id", musicInfo.getId());
        values.put("Name", musicInfo.getName());
        values.put("Download", musicInfo.getDownload());
        values.put("Audition", musicInfo.getAudition());
        values.put("Path", musicInfo.getPath());
        values.put("status",musicInfo.getStatus());
        values.put("progress",musicInfo.getProgress());
        sqLiteDatabase.insert(TABLE_NAME, null, values);
        this.close();
    }

    /**
     * Rows are matched by Id only; the other fields of the MusicInfo play no part.
     */
    void delete(MusicInfo musicInfo){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,"Id=?",new String[]{String.valueOf(musicInfo.getId())});
        this.close();
    }

    List<MusicInfo> queryAll() {
        List<MusicInfo> musicInfos = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // The first array element holds five comma-separated names, so the SELECT lists seven
        // columns in the order Id, Name, Download, Audition, Path, status, progress. The indexes 0
        // to 6 below rely on that order.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"Id,Name,Download,Audition,Path","status","progress"}, null, null, null, null, null, null);

        // An empty table gives an empty list rather than null.
        while(cursor.moveToNext()) {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setId(cursor.getInt(0));
            musicInfo.setName(cursor.getString(1));
            musicInfo.setDownload(cursor.getString(2));
            musicInfo.setAudition(cursor.getString(3));
            musicInfo.setPath(cursor.getString(4));
            musicInfo.setStatus(cursor.getInt(5));
            musicInfo.setProgress(cursor.getFloat(6));
            musicInfos.add(musicInfo);
        }
        cursor.close();
        this.close();
        return musicInfos;
    }
}
