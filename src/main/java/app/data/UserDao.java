package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.minono.mylist.activities.AppContext;
import com.minono.mylist.objects.User;

/**
 * Keeps the users met through shared lists in the User table. The uid column holds
 * AppContext.sha256 of the user's uid, as the version 8 migration left it.
 */
public class UserDao
{
    private final CloudSyncDatabase database;

    UserDao(CloudSyncDatabase database) {
        this.database = database;
    }

    /**
     * Looks a user up by the hashed uid. The returned user carries the stored hash as its uid, or
     * null is returned when there is no such row.
     */
    public User findByUid(String uidHash) {
        Cursor cursor = database.query("SELECT uid, name, email FROM User WHERE uid = ?", new String[]{uidHash});
        User user = null;
        if (cursor.moveToFirst()) {
            user = new User();
            user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        }
        cursor.close();
        return user;
    }

    /**
     * The user holds the plain uid; its hash is what gets stored.
     */
    public long insert(User user) {
        ContentValues cv = new ContentValues();
        cv.put("uid", AppContext.sha256(user.getUid()));
        cv.put("name", user.getName());
        cv.put("email", user.getEmail());
        return database.insertRow("User", cv);
    }
}
