/*
 * Stores per-package ad impression records in an SQLite table and uses them to pick one ad from a
 * list of candidates. selectAd fetches the stored records for every candidate through
 * queryRecords. It runs isEligible on each candidate to drop ads outside their campaign window or
 * over their impression cap. It then keeps only the survivors with the highest ad weight and
 * returns one of them at random. isEligible also writes an updated impression count into each
 * AppDetails it checks.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.db2.AdDatabaseHelper;
import app.util2.DateUtils2;
import app.util2.ListUtils;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.local.BusinessAppAdImpressionRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BusinessAdImpressionDao {
	public static BusinessAdImpressionDao instance;
	public SQLiteOpenHelper helper;

	public BusinessAdImpressionDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Lazily builds one shared instance on AdDatabaseHelper's helper; the second null check inside
	 * the lock stops two threads that both passed the first check from each creating one.
	 */
	public static BusinessAdImpressionDao getInstance() {
		if (instance == null) {
			synchronized (LocalMessageDao.class) {
				if (instance == null) {
					instance = new BusinessAdImpressionDao(
							AdDatabaseHelper.getInstance());
				}
			}
		}
		return instance;
	}

	public boolean saveRecord(BusinessAppAdImpressionRecord record) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = this.toContentValues(record);
		// replace inserts the row, or replaces a row it conflicts with under the table's
		// constraints; it returns the new row id or -1 on error, so false means the write failed.
		long ret = db.replace("tb_business_app_ad_impressions_record",
				null, values);
		return ret > 0;
	}

	public List<BusinessAppAdImpressionRecord> queryRecords(String[] packages) {
		List<BusinessAppAdImpressionRecord> records = new ArrayList<BusinessAppAdImpressionRecord>();
		if (packages != null && packages.length > 0) {
			// One bound placeholder per package, e.g. three packages give "?,?,?", so the names
			// travel as query arguments.
			String placeholders = TextUtils.join(",", Collections.nCopies(packages.length, "?"));
			String sql = "select * from tb_business_app_ad_impressions_record WHERE package_name IN ("
					+ placeholders + ")";

			// A failure while querying is swallowed and the rows read so far are returned; a null
			// or empty array skips the query and yields an empty list.
			try {
				SQLiteDatabase db = this.helper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, packages);

				while (cursor.moveToNext()) {
					records.add(this.readRecord(cursor));
				}

				cursor.close();
			} catch (Exception e) {
			}
		}
		return records;
	}

	public AppDetails selectAd(List<AppDetails> apps) {
		if (ListUtils.isListEmpty(apps)) {
			return null;
		} else {
			String[] ads = new String[apps.size()];

			for (int i = 0; i < ads.length; ++i) {
				ads[i] = apps.get(i).getPackageName();
			}

			List records = this.queryRecords(ads);
			Iterator it = apps.iterator();
			int maxWeight = 0;

			// Every stored record with this package name copies its impression count into the ad
			// and is checked; the first failing check removes the ad and stops the scan. An ad
			// with no record is checked on its own campaign data alone.
			while (it.hasNext()) {
				AppDetails ad = (AppDetails) it.next();
				String packageName = ad.getPackageName();
				boolean hasRecord = false;
				boolean removed = false;


				Iterator recordIterator = records.iterator();

				while (true) {
					while (recordIterator.hasNext()) {
						BusinessAppAdImpressionRecord record = (BusinessAppAdImpressionRecord) recordIterator.next();
						if (TextUtils.equals(packageName, record.getPackageName())) {
							hasRecord = true;
							ad.setAdImpressions(record.getImpressions());
							if (!this.isEligible(ad, record)) {
								it.remove();
								removed = true;
								break;
							}
						}
					}

					if (!hasRecord && !this.isEligible(ad, null)) {
						it.remove();
					} else if (!removed && ad.getAdWeight() > maxWeight) {
						maxWeight = ad.getAdWeight();
					}
					break;
				}
			}

			// keep only the remaining apps with the highest ad weight
			it = apps.iterator();

			// E.g. surviving weights 3, 5, 5 give maxWeight 5 and leave the two weight-5 ads; if
			// every survivor has weight 0, all are kept.
			while (it.hasNext()) {
				if (((AppDetails) it.next()).getAdWeight() < maxWeight) {
					it.remove();
				}
			}

			if (ListUtils.isListEmpty(apps)) {
				return null;
			} else {
				// The caller's list is changed in place by both the removals and this shuffle,
				// which makes the pick among equal weights random.
				Collections.shuffle(apps);
				return apps.get(0);
			}
		}
	}

	public final BusinessAppAdImpressionRecord readRecord(Cursor cursor) {
		BusinessAppAdImpressionRecord record = new BusinessAppAdImpressionRecord();
		record.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
		record.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
		record.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
		record.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
		record.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
		record.setMaximumImpressions(cursor.getInt(cursor.getColumnIndex("maximum_impressions")));
		record.setImpressions(cursor.getInt(cursor.getColumnIndex("impressions")));
		record.setLastImpressionTime(cursor.getLong(cursor.getColumnIndex("last_impression_time")));
		return record;
	}

	public final ContentValues toContentValues(BusinessAppAdImpressionRecord p) {
		ContentValues values = new ContentValues();
		values.put("package_name", p.getPackageName());
		values.put("start_time", p.getStartTime());
		values.put("end_time", p.getEndTime());
		values.put("weight", p.getWeight());
		values.put("maximum_impressions", p.getMaximumImpressions());
		values.put("frequency", p.getFrequency());
		values.put("impressions", p.getImpressions());
		values.put("last_impression_time", p.getLastImpressionTime());
		return values;
	}

	/**
	 * Counts this check as an impression by adding one to the app's count first. It requires both
	 * campaign times to be positive and now to lie between them. No frequency and no cap means
	 * unlimited. A frequency without a cap means never. With no stored record the ad passes.
	 */
	public final boolean isEligible(AppDetails app, BusinessAppAdImpressionRecord dbRecord) {
		long now = System.currentTimeMillis();
		long startTime = app.getAdStartTime();
		long endTime = app.getAdEndTime();
		int maxImpressions = app.getAdMaximumImpressions();
		int frequency = app.getAdFrequency();
		app.setAdImpressions(app.getAdImpressions() + 1);
		if (startTime > 0L && endTime > 0L) {
			if (now < startTime || now > endTime) {
				return false;
			}
			if (frequency <= 0 && maxImpressions <= 0) {
				return true;
			}
			if (frequency > 0 && maxImpressions <= 0) {
				return false;
			}
			if (dbRecord == null) {
				return true;
			}
			long _startTime = dbRecord.getStartTime();
			long _endTime = dbRecord.getEndTime();
			long lastImpressionTime = dbRecord.getLastImpressionTime();
			// Within the same campaign period, a cap of 3 with 2 stored impressions gives 3 after
			// the increment and passes, while 3 stored gives 4 and fails. With a positive
			// frequency, once the day count from the last impression reaches it, the count
			// restarts at 1.
			if (startTime == _startTime && endTime == _endTime) {
				if (frequency > 0) {
					int days = DateUtils2.daysBetween(lastImpressionTime, now);
					if (days >= frequency) {
						// a new frequency period starts counting again
						app.setAdImpressions(1);
						return true;
					} else {
						return app.getAdImpressions() > maxImpressions ? false : true;
					}
				} else {
					return app.getAdImpressions() > maxImpressions ? false : true;
				}
			} else {
				// the campaign period changed, so counting starts again
				app.setAdImpressions(1);
				return true;
			}
		} else {
			return false;
		}
	}
}
