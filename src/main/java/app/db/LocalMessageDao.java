/*
 * Keeps trigger messages in an SQLite table keyed by message id. It merges fetched lists into the
 * table, lists the messages currently due for display, updates single rows and prunes expired
 * ones. saveMessages reads every stored row through queryAllMessages. Then, inside one
 * transaction, it inserts new ids and replaces rows whose update time changed. readMessage and
 * toContentValues map the same columns in opposite directions, so a column added to one must be
 * added to the other.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db2.AdDatabaseHelper;
import app.util2.LogUtils;

import com.mobile.indiapp.bean.local.LocalMessage;

import java.util.ArrayList;
import java.util.List;

public class LocalMessageDao {
	public static LocalMessageDao instance;

	public SQLiteOpenHelper helper;

	public LocalMessageDao(SQLiteOpenHelper helper){
		this.helper =  helper;
	}

	/**
	 * Lazily builds one shared instance on AdDatabaseHelper's helper; the second null check inside
	 * the lock stops threads that passed the first check from each creating one.
	 */
	public static LocalMessageDao getInstance(){
		if(instance == null){
			synchronized (LocalMessageDao.class){
				if(instance == null){
					instance = new LocalMessageDao(AdDatabaseHelper.getInstance());
				}
			}
		}
		return instance;
	}

	public boolean saveMessages(List<LocalMessage> messages){
		boolean finalRet = true;
		try {
			// Stored rows are loaded once before the transaction begins, and every incoming
			// message is matched against this snapshot.
			List<LocalMessage> dbMessages = queryAllMessages();
			helper.getWritableDatabase().beginTransaction();
			for(LocalMessage m : messages){
				boolean isExist = false;
				for(LocalMessage dbMessage : dbMessages){
					// Messages match by id only; a match with an equal update time causes no
					// write, e.g. stored and incoming both at update time 100 are left alone.
					if(dbMessage.msgId != m.msgId){
						continue;
					}
					isExist =	true;
					if(dbMessage.updateTime != m.updateTime){
						// Each write overwrites finalRet, so the result reflects the most recent
						// insert or replace; it stays true when nothing needed writing.
						finalRet = replaceMessage(m);
					}
					break;
				}

				if(!isExist) {
					finalRet = insertMessage(m);
				}
			}

			helper.getWritableDatabase().setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			helper.getWritableDatabase().endTransaction();
		}
		return finalRet;
	}

	public boolean insertMessage(LocalMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();

	   // insert returns -1 when the row cannot be added, e.g. on a constraint conflict, which maps
	   // to false here.
	   long result =	db.insert("local_trigger_message", null, toContentValues(message));

		LogUtils.logVerbose("insert result :" + result + " localMessage "+ message.msgId);

		return result > 0;
	}

	public boolean replaceMessage(LocalMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// replace overwrites the row that conflicts on the table's constraints, or inserts a new
		// one, and returns -1 on error.
		long result = db.replace("local_trigger_message", null, toContentValues(message));

		LogUtils.logVerbose("replace result :" + result + " localMessage "+ message.msgId);

		return result > 0;
	}

	public List<LocalMessage> queryAllMessages() {
		List<LocalMessage> localMessages = new ArrayList<LocalMessage>();
		String sql = "select * from local_trigger_message";

		SQLiteDatabase db = helper.getReadableDatabase();

		// Unlike queryActiveMessages, this method catches nothing, so query errors reach the
		// caller, including saveMessages.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()){
			localMessages.add(readMessage(cursor));
		}
		cursor.close();
		return localMessages;
	}

	/**
	 * 按照规则查询消息，规则是，先按照时间，符合时间的，按照 权重， 然后 按照 id
	 */
	public List<LocalMessage> queryActiveMessages(){
		List<LocalMessage> messages = new ArrayList<LocalMessage>();

		long now = System.currentTimeMillis();

		// The current time is joined into the SQL text. A row qualifies when now lies within
		// start_time and end_time inclusive and its shown count is below its display count.
		// Results come highest weight first, then highest id. Errors are swallowed and leave the
		// rows read so far.
		String sql = "select * from local_trigger_message " +
				"where start_time <= " + now + " and end_time >= " + now + " and shew_count < display_count" +
				" order by weight desc, mes_id desc";

		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();

			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				messages.add(readMessage(cursor));
			}
			cursor.close();
		}catch(Throwable t){

		}

		return messages;

	}

	public boolean updateMessage(LocalMessage message) {
		String whereClause = "mes_id = ?";
		// Matches on mes_id; update returns the number of rows changed, so false means no row had
		// this id.
		String[] whereArgs={String.valueOf(message.msgId)};
		SQLiteDatabase db = helper.getWritableDatabase();

		long ret = db.update("local_trigger_message", toContentValues(message), whereClause, whereArgs);
		return ret > 0;
	}

	public final ContentValues toContentValues(LocalMessage message) {
		ContentValues values = new ContentValues();
		values.put("content", message.content);
		values.put("appTitle", message.appTitle);
		values.put("appDescription", message.appDescription);
		values.put("download_url", message.downloadUrl);
		values.put("end_time", message.endTime);
		values.put("start_time", message.startTime);
		values.put("mes_id", message.msgId);
		values.put("icon_url", message.icon);
		values.put("img_url", message.pictureUrl);
		values.put("publish_id", message.publishId);
		values.put("max_cancel_count", message.maxCancelCount);
		values.put("package_name", message.packageName);
		values.put("show_condition", message.condition);
		values.put("title", message.title);
		values.put("display_count", message.displayCount);
		values.put("shew_count", message.shewCount);
		values.put("has_cancel_count", message.hasCancelCount);
		values.put("weight", message.weight);
		values.put("display_status", message.displayStatus);
		values.put("update_time", message.updateTime);
		values.put("last_show_time", message.lastShowTime);
		return values;
	}

	public boolean deleteExpiredMessages() {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereClause = "end_time < ? ";
		String[] whereArgs={String.valueOf(now)};
		// Deletes every row whose end time is already past; false means no row had expired, as
		// well as a failed delete.
		long ret = db.delete("local_trigger_message",whereClause, whereArgs);
		return ret > 0;
	}


	public LocalMessage readMessage(Cursor cursor) {
		LocalMessage message = new LocalMessage();
		// Each field is read from the column name that toContentValues writes it under, e.g. msgId
		// from mes_id and condition from show_condition.
		message.msgId = cursor.getLong(cursor.getColumnIndex("mes_id"));
		message.condition = cursor.getString(cursor.getColumnIndex("show_condition"));
		message.content = cursor.getString(cursor.getColumnIndex("content"));
		message.appTitle = cursor.getString(cursor.getColumnIndex("appTitle"));
		message.appDescription = cursor.getString(cursor.getColumnIndex("appDescription"));
		message.displayCount = cursor.getInt(cursor.getColumnIndex("display_count"));
		message.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
		message.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
		message.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
		message.icon = cursor.getString(cursor.getColumnIndex("icon_url"));
		message.hasCancelCount = cursor.getInt(cursor.getColumnIndex("has_cancel_count"));
		message.maxCancelCount = cursor.getInt(cursor.getColumnIndex("max_cancel_count"));
		message.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
		message.pictureUrl = cursor.getString(cursor.getColumnIndex("img_url"));
		message.publishId = cursor.getLong(cursor.getColumnIndex("publish_id"));
		message.title = cursor.getString(cursor.getColumnIndex("title"));
		message.weight = cursor.getInt(cursor.getColumnIndex("weight"));
		message.shewCount = cursor.getInt(cursor.getColumnIndex("shew_count"));
		message.displayStatus = cursor.getString(cursor.getColumnIndex("display_status"));
		message.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
		message.lastShowTime = cursor.getLong(cursor.getColumnIndex("last_show_time"));
		return message;
	}

}
