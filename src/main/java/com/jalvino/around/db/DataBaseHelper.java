/*
 * Opens the app's single SQLite database through OrmLite and creates both tables on first
 * creation. getHelper hands out one process-wide helper built on the application context, so the
 * helper never keeps the activity or service that first asked for it.
 */
package com.jalvino.around.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvino.around.bean.db.ScenicZipInfo;
import com.jalvino.around.commons.Commons;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's one database (Commons.DB_NAME): the downloaded packages (scenicZip) and the
 * translation history (translate_db).
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, Commons.DB_NAME, null, Commons.DB_VERSION);
    }

    /**
     * Synchronized so two threads racing on first use cannot each build a helper.
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // These run only when the database file is first created; a SQLException is rethrown
            // unchecked, which aborts opening the database.
            TableUtils.createTable(connectionSource, ScenicZipInfo.class);
            TableUtils.createTable(connectionSource, TranslateEntity.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The empty upgrade leaves existing tables untouched when DB_VERSION rises, so column changes
     * to either entity never reach databases already installed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
