/*
 * Records per-article usage counts by day in the RateArticle table and answers sum and date-range
 * queries over those rows. incrementRate looks up the article's row for today's date value, raises
 * its rate or creates one through insertRate, then totals all of that article's rows the same way
 * getRateSum does. deleteRatesBefore prunes day rows by their dateUsing value.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.model.SyncRecord;

public class ArticleRateDao
{
    private final CloudSyncDatabase database;

    ArticleRateDao(CloudSyncDatabase database) {
        this.database = database;
    }

    /**
     * The GROUP BY yields no row when the article has no ratings, so the result stays 0 in that
     * case.
     */
    public int getRateSum(long articleId) {
        Cursor cursor = database.query("SELECT sum(rate) sumRate FROM RateArticle WHERE idArticle = ? GROUP BY idArticle",
                new String[]{String.valueOf(articleId)});
        int rateSum = 0;
        if (cursor.moveToFirst()) {
            rateSum = cursor.getInt(cursor.getColumnIndex("sumRate"));
        }
        cursor.close();
        return rateSum;
    }

    /**
     * Both bounds are inclusive, and GROUP BY returns each article once however many day rows fall
     * in the range; the list holds boxed Long ids and is empty when nothing matches.
     */
    public ArrayList getArticleIdsUsedBetween(long dateFrom, long dateTo) {
        ArrayList ids = new ArrayList();
        Cursor c = database.query("SELECT idArticle FROM RateArticle WHERE dateUsing >= ? AND dateUsing <= ? GROUP BY idArticle",
                new String[]{String.valueOf(dateFrom), String.valueOf(dateTo)});
        if (c.moveToFirst()) {
            do {
                ids.add(c.getLong(c.getColumnIndex("idArticle")));
            }
            while (c.moveToNext());
        }
        c.close();
        return ids;
    }

    /**
     * The comparison is strict, so rows dated exactly at date are kept.
     */
    public void deleteRatesBefore(long date) {
        String whereClause = "dateUsing < ? ";
        String[] whereArgs = {String.valueOf(date)};
        database.deleteRows("RateArticle", whereClause, whereArgs);
    }

    /**
     * The record's fields map as createdAt to idArticle, updatedAt to dateUsing and version to
     * rate, and the new row id is written back with setId; a null record is ignored.
     */
    public void insertRate(SyncRecord syncRecord) {
        if (syncRecord == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", syncRecord.getUid());
        cv.put("idArticle", syncRecord.getCreatedAt());
        cv.put("dateUsing", syncRecord.getUpdatedAt());
        cv.put("rate", syncRecord.getVersion());
        syncRecord.setId(database.insertRow("RateArticle", cv));
    }

    public int incrementRate(long id) {
        GregorianCalendar calendar = new GregorianCalendar();
        GregorianCalendar today = new GregorianCalendar();
        // Resetting to epoch first makes every time-of-day field the same on all calls, so
        // set(year, month, day) gives one fixed value per calendar day, which the exact dateUsing
        // match below relies on.
        today.setTimeInMillis(0);
        today.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The date value is inlined and must equal the stored dateUsing exactly; only the article
        // id is a bound argument.
        Cursor csr = database.query("SELECT _id, rate FROM RateArticle WHERE idArticle = ? AND dateUsing = " + today.getTimeInMillis(), new String[]{String.valueOf(id)});
        ContentValues cv = new ContentValues();
        if (csr.moveToFirst())
        {
            cv.put("rate", (csr.getInt(csr.getColumnIndex("rate")) + 1));
            database.updateRows("RateArticle", cv, "RateArticle._id = " + csr.getString(csr.getColumnIndex("_id")), null);
        }
        else
        {
            // No row for today yet, so the day starts at rate 1.
            SyncRecord newRate = new SyncRecord();
            newRate.setVersion(1);
            newRate.setCreatedAt(id);
            newRate.setUpdatedAt(today.getTimeInMillis());
            insertRate(newRate);
        }
        csr.close();
        // Sums the article's rows over all days, not only today's.
        Cursor sumRateCursor = database.query("SELECT sum(rate) sumRate FROM RateArticle WHERE idArticle = ? GROUP BY idArticle", new String[]{String.valueOf(id)});
        int sumRate = 0;
        if (sumRateCursor.moveToFirst()) {
            sumRate = sumRateCursor.getInt(sumRateCursor.getColumnIndex("sumRate"));
        }
        sumRateCursor.close();
        return sumRate;
    }
}
