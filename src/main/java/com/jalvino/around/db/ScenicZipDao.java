/*
 * Wraps an ORMLite DAO for ScenicZipInfo rows. Rows are inserted whole and then found, deleted or
 * updated by their "url" column; the progress and status updates change a single column in place.
 * Every SQLException is printed and swallowed, so a failed write does nothing and a failed query
 * returns null. The three query methods are synchronized on the instance, but add, delete and the
 * updates are not.
 */
package com.jalvino.around.db;

import android.content.Context;

import com.jalvino.around.bean.db.ScenicZipInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class ScenicZipDao {

    private Context context;
    private DataBaseHelper helper;
    private Dao<ScenicZipInfo, Integer> scenicDao;

    /**
     * If getting the helper or DAO throws, scenicDao stays null, and later calls then throw
     * NullPointerException, which is not caught because the handlers only catch SQLException.
     */
    public ScenicZipDao(Context context) {
        this.context = context;
        try {
            helper = DataBaseHelper.getHelper(context);
            scenicDao = helper.getDao(ScenicZipInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(ScenicZipInfo scenicZip) {
        try {
            scenicDao.create(scenicZip);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose url equals the argument; when no row matches, nothing is deleted and
     * no error is raised.
     */
    public void delete(String url) {
        try {
            DeleteBuilder<ScenicZipInfo, Integer> db = scenicDao
                    .deleteBuilder();
            // The strings "url", "countryId", "loadedFileLength" and "downloadStatus" must match
            // the column names declared on ScenicZipInfo.
            db.where().eq("url", url);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A list with no rows means nothing matched, while null means the query failed, so callers
     * must check for both.
     */
    public synchronized List<ScenicZipInfo> query(int country) {
        List<ScenicZipInfo> scenic = null;
        try {
            scenic = scenicDao.queryBuilder().where().eq("countryId", country)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scenic;
    }

    public synchronized List<ScenicZipInfo> query() {
        List<ScenicZipInfo> scenic = null;
        try {
            scenic = scenicDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scenic;
    }

    public synchronized List<ScenicZipInfo> query(String url) {
        List<ScenicZipInfo> scenic = null;
        try {
            scenic = scenicDao.queryBuilder().where().eq("url", url).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scenic;
    }

    /**
     * Changes loadedFileLength on every row with this url; if no row exists, nothing is created,
     * so add must run first.
     */
    public void updateProgress(String url, long process) {
        try {
            UpdateBuilder<ScenicZipInfo, Integer> ub = scenicDao
                    .updateBuilder();
            ub.where().eq("url", url);
            ub.updateColumnValue("loadedFileLength", process);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateProgress, this touches only existing rows with the given url and leaves all other
     * columns as they are.
     */
    public void updateStatus(String url, int status) {
        try {
            UpdateBuilder<ScenicZipInfo, Integer> ub = scenicDao
                    .updateBuilder();
            ub.where().eq("url", url);
            ub.updateColumnValue("downloadStatus", status);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
