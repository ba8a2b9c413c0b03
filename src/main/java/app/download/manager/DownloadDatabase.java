/*
 * Persists download tasks and their byte-range segments in a SQLite database named "downloader",
 * at schema version 7, through one process-wide instance. Writers turn a DownloadTaskInfo or
 * DownloadSegment into ContentValues keyed by column name. Readers rebuild objects by reading
 * cursor columns by position, so they depend on the column order in onCreate. Every write reports
 * 0 on success, -1 when nothing was inserted or matched, and -2 when an exception was caught.
 * Every query returns null when an exception is caught.
 */
package app.download.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db2.BaseDatabaseHelper;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * database manager.
 */
public class DownloadDatabase extends BaseDatabaseHelper{
    /**
     * These table names are joined into every SQL string below, so both tables are found only
     * under these exact names.
     */
    public static String TASK_TABLE = "dowload_task";
    public static String SEGMENT_TABLE = "dowload_seg";

    public static DownloadDatabase instance;

    /**
     * Builds the instance lazily from the application context, with a second null check under the
     * class lock so that two racing callers create it once.
     */
    public static DownloadDatabase getInstance(){
        if(instance == null){
            synchronized (DownloadDatabase.class){
                if(instance == null){
                    instance = new DownloadDatabase(NineAppsApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The handle is opened at construction, so every query and update below runs on this one db.
     */
    public DownloadDatabase(Context context) {
        super(context, "downloader", null, 7);
        db = openDatabase();
    }

    /**
     * Only version 7 is handled: both tables are dropped and recreated, so all stored tasks and
     * segments are lost. Returning true tells onUpgrade to stop, because nothing older survives
     * the rebuild; every other version returns false.
     */
    public final boolean upgradeToVersion(SQLiteDatabase db, int newVersion){
        switch (newVersion){
            case 7:
                db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + SEGMENT_TABLE);
                onCreate(db);
                return true;
        }
        return false;
    }

    /**
     * Keys must match the segment columns in onCreate. _id is left out so SQLite assigns it on
     * insert.
     */
    public static ContentValues toSegmentValues(DownloadSegment seg){
        ContentValues values = new ContentValues();
        values.put("unique_id", seg.getUniqueId());
        values.put("segId", seg.getSegId());
        values.put("start", seg.getStart());
        values.put("end", seg.getEnd());
        values.put("pos", seg.getPos());
        values.put("state", seg.getState());
        values.put("pSegId", seg.getParentSegId());
        return values;
    }

    /**
     * Keys must match the task columns in onCreate; _id is left out so an update never changes it.
     * Because unique_id is included, updateTask also rewrites the row's own key with the same
     * value.
     */
    public static ContentValues toTaskValues(DownloadTaskInfo task) {
        ContentValues values = new ContentValues();
        values.put("unique_id", task.getUniqueId());
        values.put("download_url", task.getDownloadUrl());
        values.put("local_path", task.getLocalPath());
        values.put("temp_path", task.getTmpPath());
        values.put("icon_url", task.getIconUrl());
        values.put("show_name", task.getShowName());
        values.put("file_size", task.getFileSize());
        values.put("download_size", task.getDownloadSize());
        values.put("res_type", task.getResType());
        values.put("state", task.getState());
        values.put("time", task.getTime());
        values.put("err_code", task.getErrCode());
        values.put("bp_support", task.getBpSupport());
        values.put("extend_map", task.writeExtendMap());
        values.put("priority", task.getPrority());
        values.put("sec_download_url", task.getSecDownloadUrl());
        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the positions read in cursorToTasks: _id 0, unique_id 1, download_url
        // 2, local_path 3, temp_path 4, icon_url 5, show_name 6, file_size 7, download_size 8,
        // res_type 9, state 10, time 11, err_code 12, bp_support 13, extend_map 14, priority 15,
        // sec_download_url 16.
        db.execSQL("CREATE TABLE " + TASK_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "unique_id TEXT, "
                + "download_url TEXT, "
                + "local_path TEXT, "
                + "temp_path TEXT, "
                + "icon_url TEXT, "
                + "show_name TEXT, "
                + "file_size INTEGER, "
                + "download_size INTEGER, "
                + "res_type INTEGER, "
                + "state INTEGER, "
                + "time BIGINT, "
                + "err_code INTEGER, "
                + "bp_support INTEGER, "
                + "extend_map TEXT, "
                + "priority INTEGER, "
                + "sec_download_url TEXT"
                + ");");

        // Positions read by querySegments and queryAllSegments: _id 0, unique_id 1, segId 2, start
        // 3, end 4, pos 5, state 6, pSegId 7.
        db.execSQL("CREATE TABLE " + SEGMENT_TABLE + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "unique_id TEXT, " +
                "segId INTEGER, " +
                "start INTEGER, " +
                "end INTEGER, " +
                "pos INTEGER, " +
                "state INTEGER," +
                "pSegId INTEGER);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all rows and recreates empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SEGMENT_TABLE);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step after the stored version in turn and stops at the first one that
        // rebuilds. Example: from 5 to 7, step 6 returns false, then step 7 rebuilds and the loop
        // ends.
        for (++oldVersion; oldVersion <= newVersion; ++oldVersion){
            if(upgradeToVersion(db, oldVersion)){
                break;
            }
        }
    }

    public DownloadTaskInfo queryTask(String uniqueId){
        Cursor cursor = null;
        try{
            String sql = "select * from " + TASK_TABLE + " where unique_id = ?";
            // String.valueOf turns a null id into the text "null". The map lookup with a null key
            // then throws, and the catch makes the method return null.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(uniqueId)});
            // The map is keyed by unique_id, so if several rows share the id, the last one read is
            // returned. When no row matches, get returns null.
            return cursorToTasks(cursor).get(uniqueId);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<DownloadSegment> querySegments(String uniqueId){
        Cursor cur = null;
        try{
            // stays null when the task has no segments
            List<DownloadSegment> segs = null;
            // Uses the same positional reads as queryAllSegments.
            String sql = "select * from " + SEGMENT_TABLE + " where unique_id = ?";
            cur = db.rawQuery(sql, new String[]{String.valueOf(uniqueId)});
            while(cur.moveToNext()){
                if(segs == null){
                    segs = new CopyOnWriteArrayList<DownloadSegment>();
                }
                DownloadSegment seg = new DownloadSegment();
                seg.setId(cur.getInt(0));
                seg.setUniqueId(cur.getString(1));
                seg.setSegId(cur.getInt(2));
                seg.setStart(cur.getLong(3));
                seg.setEnd(cur.getLong(4));
                seg.setPos(cur.getLong(5));
                seg.setState(cur.getInt(6));
                seg.setParentSegId(cur.getInt(7));
                segs.add(seg);
            }

            // Null when the task has no segment rows, otherwise a CopyOnWriteArrayList in cursor
            // order.
            return segs;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public ConcurrentHashMap<String, DownloadTaskInfo> queryAllTasks(){
        Cursor cursor = null;
        try{
            String sql = "select * from " + TASK_TABLE;
            cursor = db.rawQuery(sql, null);
            // Returns an empty map, not null, when the table is empty.
            return cursorToTasks(cursor);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadSegment>> queryAllSegments(){
        Cursor cur = null;
        try{
            ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadSegment>> map
                = new ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadSegment>>();
            String sql = "select * from " + SEGMENT_TABLE;
            cur = db.rawQuery(sql, null);
            while(cur.moveToNext()){
                DownloadSegment seg = new DownloadSegment();
                seg.setId(cur.getInt(0));
                seg.setUniqueId(cur.getString(1));
                seg.setSegId(cur.getInt(2));
                seg.setStart(cur.getLong(3));
                seg.setEnd(cur.getLong(4));
                seg.setPos(cur.getLong(5));
                seg.setState(cur.getInt(6));
                seg.setParentSegId(cur.getInt(7));
                // A row with a null unique_id makes the map lookup throw, so the whole result
                // becomes null.
                String uniqueId = seg.getUniqueId();

                CopyOnWriteArrayList<DownloadSegment> segs = map.get(uniqueId);
                if(segs == null){
                    // Segments are grouped per task in the order the cursor returns them.
                    map.put(uniqueId, segs = new CopyOnWriteArrayList<DownloadSegment>());
                }

                segs.add(seg);
            }

            return map;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * The cursor is neither closed nor rewound here; each caller closes it in its finally block.
     */
    public ConcurrentHashMap<String, DownloadTaskInfo> cursorToTasks(Cursor cursor){
        ConcurrentHashMap<String, DownloadTaskInfo> tasks
                = new ConcurrentHashMap<String, DownloadTaskInfo>();
        while(cursor.moveToNext()){
            DownloadTaskInfo task = new DownloadTaskInfo();
            task.setId(cursor.getLong(0));
            task.setUniqueId(cursor.getString(1));
            task.setDownloadUrl(cursor.getString(2));
            task.setLocalPath(cursor.getString(3));
            task.setIconUrl(cursor.getString(5));
            task.setFileSize(cursor.getLong(7));
            task.setDownloadSize(cursor.getLong(8));
            task.setTempPath(cursor.getString(4));
            task.setShowName(cursor.getString(6));
            task.setResType(cursor.getInt(9));

            task.setState(cursor.getInt(10));
            task.setTime(cursor.getLong(11));
            task.setErrCode(cursor.getInt(12));
            task.setBpSupport(cursor.getInt(13));

            String extendMap = cursor.getString(14);
            task.setExtendMap(extendMap);
            task.parseExtendMap(extendMap);

            String uniqueId = task.getUniqueId();
            // Rows without a unique_id cannot be keyed and are skipped.
            if(uniqueId == null) continue;

            tasks.put(uniqueId, task);
            // These fields are set after put, but the map holds the same object, so the stored
            // task still receives them.
            task.setPrority(cursor.getInt(15));
            task.setSecDownloadUrl(cursor.getString(16));
        }

        return tasks;
    }

    public int deleteTask(String uniqueId){
        try{
            // Returns -1 when no row had this unique_id. Segment rows are kept and have to be
            // removed separately with deleteSegments.
            int counts = db.delete(TASK_TABLE, "unique_id=?", new String[]{String.valueOf(uniqueId)});
            if (counts > 0) {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return -1;
    }

    public int updateTask(DownloadTaskInfo info){
        try{
            ContentValues values = toTaskValues(info);
            // Overwrites every mapped column of the rows with this unique_id. Returns -1 if no row
            // exists; it does not insert one.
            int counts = db.update(TASK_TABLE, values, "unique_id=?", new String[]{String.valueOf(info.getUniqueId())});
            if (counts > 0) {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return -1;
    }

    /**
     * Like the other update helpers below, it changes only the listed columns through
     * updateTaskValues and leaves the rest of the row as it was.
     */
    public int updateResType(String uniqueId, int resType){
        ContentValues values = new ContentValues();
        values.put("res_type", resType);
        return updateTaskValues(uniqueId, values);
    }

    public int updateExtendMap(String uniqueId, String map){
        ContentValues values = new ContentValues();
        values.put("extend_map", map);
        return updateTaskValues(uniqueId, values);
    }

    public int deleteSegments(String uniqueId){
        try{
            // Returns -1 when the task had no segment rows, which is not an error for the caller
            // to act on.
            int counts = db.delete(SEGMENT_TABLE, "unique_id=?", new String[]{String.valueOf(uniqueId)});
            if (counts > 0) {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return -1;
    }

    public int insertTask(DownloadTaskInfo info){
        try{
            ContentValues values = toTaskValues(info);
            // SQLiteDatabase.insert returns -1 on failure. On success the new row id is written
            // back into info.
            long id = db.insert(TASK_TABLE, null, values);
            if(id != -1){
                info.setId(id);
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return -1;
    }

    public int updateTaskValues(String uniqueId, ContentValues values){
        try{
            // Shared path for the partial task updates: 0 when at least one row matched, -1 when
            // none did, -2 on exception.
            int counts = db.update(TASK_TABLE, values, "unique_id=?", new String[]{String.valueOf(uniqueId)});
            if (counts > 0) {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }
        return - 1;
    }

    public int updateSizeAndSupport(String uniqueId, long fileSize, int bpSupport, String extendMap){
        ContentValues values = new ContentValues();
        values.put("file_size", fileSize);
        values.put("bp_support", bpSupport);
        values.put("extend_map", extendMap);
        return updateTaskValues(uniqueId, values);
    }

    public int updateBpSupport(String uniqueId, int bPsupport){
        ContentValues values = new ContentValues();
        values.put("bp_support", bPsupport);
        return updateTaskValues(uniqueId, values);
    }

    public int updateStateAndError(String uniqueId, int state, int error, String extendMap){
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("err_code", error);
        values.put("extend_map", extendMap);
        return updateTaskValues(uniqueId, values);
    }

    public int updateDownloadSize(String uniqueId, long downloadSize){
        ContentValues values = new ContentValues();
        values.put("download_size", downloadSize);
        return updateTaskValues(uniqueId, values);
    }

    public int updateFileSizeAndExtend(String uniqueId, long fileSize, String extendMap){
        ContentValues values = new ContentValues();
        values.put("file_size", fileSize);
        values.put("extend_map", extendMap);
        return updateTaskValues(uniqueId, values);
    }

    public int updateDownloadUrl(String uniqueId, String downloadUrl){
        ContentValues values = new ContentValues();
        values.put("download_url", downloadUrl);
        return updateTaskValues(uniqueId, values);
    }

    public int insertSegment(DownloadSegment seg){
        try{
            ContentValues values = toSegmentValues(seg);
            long id = db.insert(SEGMENT_TABLE, null, values);
            if(id != -1){
                seg.setId(id);
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return -1;
    }

    public int updateSegment(String uniqueId, int segId, ContentValues values){
        try{
            // uniqueId is bound as a parameter and the int segId is joined into the text, so
            // exactly one segment of one task is addressed.
            int counts = db.update(SEGMENT_TABLE, values, "unique_id=? and segId=" + segId, new String[]{String.valueOf(uniqueId)});
            if (counts > 0) {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -2;
        }

        return - 1;
    }

    public int updateSegmentEnd(String uniqueId, int segId, long end){
        ContentValues values = new ContentValues();
        values.put("end", end);
        return updateSegment(uniqueId, segId, values);
    }

    public int updateSegments(List<DownloadSegment> segs){
        try {
            // All segment updates run in one transaction. The early -1 return skips
            // setTransactionSuccessful, so endTransaction in finally rolls every update back.
            db.beginTransaction();
            for(DownloadSegment seg : segs){
                ContentValues values = DownloadDatabase.toSegmentValues(seg);
                // A segment with no matching row updates zero rows and does not fail the batch; no
                // row is inserted for it.
                if( db.updateWithOnConflict(DownloadDatabase.SEGMENT_TABLE, values, "unique_id=? and segId=" + seg.getSegId(),
                            new String[]{String.valueOf(seg.getUniqueId())},
                            SQLiteDatabase.CONFLICT_IGNORE) == -1){
                    return -1;
                }
            }
            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }finally {
            // A return from this finally block replaces the try block's result, so a failing
            // endTransaction yields -2 even after a successful commit was requested.
            if(db.inTransaction()){
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
            }
        }
    }

    public int updateLocalAndTempPath(String uniqueId, String localPath, String tempPath) {
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        values.put("temp_path", tempPath);
        return updateTaskValues(uniqueId, values);
    }

    /**
     * fileSize is an int here, while the other size writers take a long.
     */
    public int updateLocalPathAndSize(String uniqueId, String localPath, int fileSize) {
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        values.put("file_size", fileSize);
        return updateTaskValues(uniqueId, values);
    }
}
