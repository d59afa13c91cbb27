/*
 * Keeps push messages for several users in one pushinfo table, which SqlHelper creates and
 * migrates. Each row is tagged with ClientConfig's user_id at write time, and reads, updates, the
 * duplicate check and pruning filter on that same value, while deletePush takes the uid as an
 * argument. insertList writes a batch in one transaction, getAllMsg and getMaxId read rows back
 * ordered by message id, markAllRead flags the user's rows as read, and checkDelete prunes rows
 * inside a range that a batch no longer holds.
 */
package com.welnetix.weiyi.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.model.XGMsgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushMsgDao {

  public static final String TABLE_NAME = "pushinfo";

  public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(_id INTEGER primary key autoincrement," +
      Column.MYUID + " text," +
      Column.MSGID + " long," +
      Column.SUID + " text," +
      Column.SNAME + " text," +
      Column.TYTE + " integer," +
      Column.GID + " text," +
      Column.PID + " text," +
      Column.MSG + " text," +
      Column.DATE + " long," +
      Column.READ + " INTEGER," +
      Column.AID + " long " +
      ")";

  /**
   * Leaves out _id and myuid; toModel reads exactly these columns, so a cursor with this
   * projection can be passed to it.
   */
  public static final String[] ALL_COLUMNS = {Column.MSGID, Column.SUID, Column.SNAME, Column.TYTE, Column.GID, Column.PID, Column.MSG, Column.DATE, Column.READ, Column.AID};

  private SqlHelper dbHelper;
  private static PushMsgDao dao;

  public PushMsgDao(Context context) {
    dbHelper = SqlHelper.getInstance(context);
  }

  public static synchronized PushMsgDao getInstance(Context context) {// 单例
    if (dao == null) {
      dao = new PushMsgDao(context);
    }
    return dao;
  }

  // 转成values
  private ContentValues toValue(XGMsgModel model) {
    ContentValues values = new ContentValues();
    // The owner is read on each call, so rows go to whichever user_id ClientConfig holds when
    // toValue runs.
    values.put(Column.MYUID, ClientConfig.getString("user_id"));
    values.put(Column.MSGID, model.mid);
    values.put(Column.SUID, model.sourceId);
    values.put(Column.SNAME, model.sourceName);
    values.put(Column.TYTE, model.type);
    values.put(Column.GID, model.gid);
    values.put(Column.PID, model.pid);
    values.put(Column.MSG, model.msg);
    values.put(Column.DATE, model.date);
    values.put(Column.READ, model.read);
    values.put(Column.AID, model.aid);
    return values;
  }

  // 转成model
  private XGMsgModel toModel(Cursor c) {
    XGMsgModel model = new XGMsgModel();
    // msgid and aid are read as text even though their columns are declared long.
    model.mid = c.getString(c.getColumnIndex(Column.MSGID));
    model.sourceId = c.getString(c.getColumnIndex(Column.SUID));
    model.sourceName = c.getString(c.getColumnIndex(Column.SNAME));
    model.type = c.getInt(c.getColumnIndex(Column.TYTE));
    model.gid = c.getString(c.getColumnIndex(Column.GID));
    model.pid = c.getString(c.getColumnIndex(Column.PID));
    model.msg = c.getString(c.getColumnIndex(Column.MSG));
    model.date = c.getLong(c.getColumnIndex(Column.DATE));
    model.read = c.getInt(c.getColumnIndex(Column.READ));
    model.aid = c.getString(c.getColumnIndex(Column.AID));
    return model;

  }

  // 插入一条消息
  private void insert(XGMsgModel msgModel) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = toValue(msgModel);
    db.beginTransaction();
    try {
      db.insert(TABLE_NAME, null, values);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  // 插入多条消息，遇到已存在的消息即停止
  public void insertList(ArrayList<XGMsgModel> list) {
    Map listMap = new HashMap();
    if (list.size() > 0) {
      String maxid = list.get(0).aid;
      String minid = list.get(list.size() - 1).aid;
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    // Only msgid is fetched, since the query just tests whether the message exists.
    String[] columns = new String[]{Column.MSGID};
    String selection = Column.MYUID + "=? AND " + Column.MSGID + "=?";
    try {
      // Stops at the first mid this user already stored, so the batch should be newest first.
      // Items before that match are still inserted, and all inserts commit together.
      for (XGMsgModel msg : list) {
        listMap.put(msg.mid, msg.mid);
        String[] selectionArgs = new String[]{ClientConfig.getString("user_id"), msg.mid};
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        // Rows inserted earlier in this loop are visible to the query inside the same transaction,
        // so a mid repeated later in the list also ends the loop; mids 9, 8, 9 insert 9 and 8,
        // then stop.
        if (c != null && c.getCount() > 0) {
          c.close();
          break;
        }
        if (c != null) {
          c.close();
        }
        ContentValues values = toValue(msg);
        db.insert(TABLE_NAME, null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }

  }

  public ArrayList<XGMsgModel> getAllMsg() {
    ArrayList<XGMsgModel> list = new ArrayList<>();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String selection = Column.MYUID + "=?";
    String[] selectionArgs = new String[]{ClientConfig.getString("user_id")};
    // 按消息id从大到小排序
    Cursor c = null;
    try {
      // msgid is declared long, so SQLite's numeric affinity makes DESC order by number and 10
      // comes before 9.
      c = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, Column.MSGID + " DESC");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A failed query leaves c null and yields an empty list.
    if (c == null) {
      return list;
    } else {
      while (c.moveToNext()) {
        XGMsgModel model = toModel(c);
        list.add(model);
      }
      c.close();
      return list;
    }
  }

  public void markAllRead() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    ContentValues cv = new ContentValues();
    // Every row of the current user becomes read, whatever its previous value.
    cv.put(Column.READ, 1);
    String[] whereArgs = null;
    db.beginTransaction();
    String whereClause = Column.MYUID + "=?";
    whereArgs = new String[]{ClientConfig.getString("user_id")};
    try {
      db.update(TABLE_NAME, cv, whereClause, whereArgs);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }

  }

  //数据库查询得到最大id
  public String getMaxId() {
    String maxId = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      // Highest msgid for the current user only; null when that user has no rows.
      c = db.rawQuery("SELECT " + Column.MSGID + " FROM " + TABLE_NAME + " WHERE " + Column.MYUID + "=? ORDER BY " + Column.MSGID + " DESC LIMIT " + 1 + " ",
          new String[]{ClientConfig.getString("user_id")});

      if (c != null) {
        while (c.moveToNext()) {
          maxId = c.getString(c.getColumnIndex(Column.MSGID));
        }
        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return maxId;
  }

  // 删除该用户的全部消息
  public void deletePush(String uid) {
    // The owner comes from the argument, not from ClientConfig as in the other methods, so any
    // user's rows can be cleared.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String whereClause = Column.MYUID + "=?";
    String[] whereArgs = new String[]{uid};
    db.beginTransaction();
    try {
      db.delete(TABLE_NAME, whereClause, whereArgs);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Reads the current user's rows whose msgid lies in the inclusive range minid..maxid, then
   * deletes by aid each one whose aid is not a key of listmap.
   */
  public void checkDelete(String minid, String maxid, Map listmap) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ArrayList<XGMsgModel> list = new ArrayList<>();
    // 范围为空时查询不到任何记录
    if (listmap.size() > 0 && minid != null && maxid != null) {
      try {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.MYUID + "=? AND " + Column.MSGID + " BETWEEN ? AND ? ORDER BY " + Column.MSGID + " DESC ", new String[]{ClientConfig.getString("user_id"), minid, maxid});

        if (c != null) {
          int count = c.getCount();
          while (c.moveToNext()) {
            XGMsgModel am = toModel(c);
            list.add(am);
          }
          c.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      ArrayList dellist = new ArrayList();
      for (int i = 0; i < list.size(); i++) {
        // The row's aid must equal a key's text exactly; a null aid is kept only if listmap has a
        // null key.
        if (!listmap.containsKey(list.get(i).aid))
          dellist.add(list.get(i));
      }
      if (dellist.size() > 0) {
        for (XGMsgModel pushModel : (ArrayList<XGMsgModel>) dellist) {
          try {
            // Deletes every row of this user with that aid, so rows sharing an aid go together;
            // each delete runs outside a transaction, and a failure is logged without stopping the
            // loop.
            String whereClause = Column.MYUID + "=? AND " + Column.AID + "=?";
            String[] whereArgs = new String[]{ClientConfig.getString("user_id"), pushModel.aid};
            db.delete(TABLE_NAME, whereClause, whereArgs);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    }
  }

  /**
   * SqlHelper builds pushinfo from these same names.
   */
  public interface Column extends BaseColumns {
    String MYUID = "myuid";
    String MSGID = "msgid";
    String SUID = "suid";
    String SNAME = "sname";
    String TYTE = "tyte";
    String GID = "gid";
    String PID = "pid";
    String MSG = "msg";
    String DATE = "date";
    String READ = "read";
    String AID = "aid";
  }
}
