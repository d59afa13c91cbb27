/*
 * Stores one user's articles in a SQLite table named article_ plus that user's uid. Each article
 * is kept as a Gson JSON blob, with aid, time, extend and a delete flag copied into columns for
 * querying. The first getInstance call fixes the table name and creates the table through the
 * shared SqlHelper. insertList merges a server batch: each item is matched by extend when it is
 * longer than five characters and by aid otherwise, then updated, inserted, or, when flagged
 * deleted locally, removed with a DELETE_NET_ARTICLE message. checkDelete then prunes rows inside
 * the batch's aid range that the batch no longer holds, and the read methods rebuild models from
 * the JSON, paging by time or aid.
 */
package com.welnetix.weiyi.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文章
 */
public class ArticleDao implements Serializable {

  /**
   * Uid of the user whose table is in use, set by the constructor from Util's current user info.
   */
  public static String userid = null;
  /**
   * Static and rewritten by the constructor to article_ plus the uid, so every query in this
   * class, and SqlHelper.onUpgrade, uses whatever name was last built.
   */
  public static String TABLE_NAME = "article_";

  /**
   * Per-user create statement, built in the constructor because it embeds TABLE_NAME.
   */
  public static String CREATE_TABLE = null;

  public final static String[] ALL_COLUMNS = {Column._ID, Column.AID, Column.TIME, Column.DELFLAG, Column.EXTEND, Column.ARTICLEJSON};

  private SqlHelper dbHelper;
  /**
   * Created once, so the table name stays bound to the uid seen on the first getInstance call.
   */
  private static ArticleDao dao;
  Gson gson = new Gson();

  public ArticleDao(Context context) {
    dbHelper = SqlHelper.getInstance(context);
    userid = Util.getInstance().getUserInfo().uid;
    // Resets the prefix before appending the uid, so a second construction yields article_ plus
    // the new uid instead of stacking two uids.
    if (TABLE_NAME != null)
      TABLE_NAME = "article_";

    TABLE_NAME = TABLE_NAME + userid;

    // aid and time are declared long, which SQLite gives numeric affinity, so the BETWEEN and <
    // comparisons below compare string arguments such as "10" and "9" as numbers.
    CREATE_TABLE = "create table  if not exists " + TABLE_NAME + "(_id INTEGER primary key autoincrement," +
        Column.AID + " long," +
        Column.TIME + " long," +
        Column.EXTEND + " text," +
        Column.ARTICLEJSON + " text," +
        Column.DELFLAG + " INTEGER" +
        ")";

    // Runs on each construction; if not exists leaves an existing table and its rows untouched.
    dbHelper.getWritableDatabase().execSQL(CREATE_TABLE);
  }

  public static synchronized ArticleDao getInstance(Context context) {// 单例
    if (dao == null) {
      dao = new ArticleDao(context);
    }
    return dao;
  }

  private ContentValues toValue(ArticleModel model) {
    // Defaults to a live row, so updates through this path clear any delete mark.
    return toValue(model, new Integer(0));
  }

  // 转成values
  private ContentValues toValue(ArticleModel model, Integer delFlag) {
    ContentValues values = new ContentValues();
    values.put(Column.AID, model.aid);
    // Any non-zero flag is stored as 1: updatemodel's 1 stays 1, and a 5 would also become 1.
    if (delFlag == 0) {
      values.put(Column.DELFLAG, 0);
    } else {
      values.put(Column.DELFLAG, 1);
    }
    values.put(Column.TIME, model.time);
    values.put(Column.EXTEND, model.extend);
    // The whole model, images included, goes into the JSON column; aid, time and extend are copied
    // to their own columns only so they can be filtered and sorted.
    values.put(Column.ARTICLEJSON, gson.toJson(model));
    return values;
  }

  // 转成model
  private ArticleModel toModel(Cursor c) {
    // Models are rebuilt from the JSON alone, so column values changed outside toValue, such as by
    // updateAid, do not show up in the returned object.
    ArticleModel model = gson.fromJson(c.getString(c.getColumnIndex(Column.ARTICLEJSON)), ArticleModel.class);
    // Walks backwards so removing an entry does not shift entries not yet checked; images with
    // neither a local path nor a big URL are dropped.
    for (int i = model.images.size() - 1; i >= 0; i--) {

      ImageModel image = model.images.get(i);
      if (image.localPath == null && image.bigUrl == null)
        model.images.remove(image);
    }
    return model;
  }

  // 插入多篇文章
  public void insertList(ArrayList<ArticleModel> list) {
    String maxid = null;
    String minid = null;
    // The first item's aid is taken as the upper bound and the last item's as the lower, so the
    // list is expected in descending aid order; an empty list leaves both null and checkDelete
    // then does nothing.
    if (list.size() > 0) {
      maxid = list.get(0).aid;
      minid = list.get(list.size() - 1).aid;
    }
    // Collects every aid in the batch; checkDelete treats these keys as the rows to keep.
    Map listMap = new HashMap();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // No transaction wraps the loop, so items written before an exception stay in the table even
    // though the early return skips checkDelete.
    try {
      for (ArticleModel am : list) {
        listMap.put(am.aid, am.aid);
        // An extend longer than five characters is the match key, otherwise aid is; for example,
        // an extend of six characters is looked up by extend even when aid is set.
        if (am.extend.length() > 5) {
          Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.EXTEND + "=?", new String[]{am.extend});
          if (c.moveToNext()) {
            // delflag 0 means the row is live and is overwritten with the server copy; any other
            // value means it was marked deleted locally by updatemodel, so the row is removed and
            // the aid is sent with DELETE_NET_ARTICLE.
            int tempdel = c.getInt(c.getColumnIndex(Column.DELFLAG));
            if (tempdel == 0) {
              ContentValues values = toValue(am);
              String whereClause = Column.EXTEND + "=?";
              db.update(TABLE_NAME, values, whereClause, new String[]{am.extend});
            } else {
              String whereClause = Column.EXTEND + "=?";
              db.delete(TABLE_NAME, whereClause, new String[]{am.extend});
              MessageCenter.getInstance().sendMessage(LogicMessage.LocalMsg.DELETE_NET_ARTICLE, am.aid);
            }
          } else {
            // No stored row has this extend, so the article is added as new.
            ContentValues values = toValue(am);
            db.insert(TABLE_NAME, null, values);
          }
          c.close();
        } else {
          Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + "=?", new String[]{am.aid});
          if (c.moveToNext()) {
            // Same rules as the extend branch, keyed by aid.
            int tempdel = c.getInt(c.getColumnIndex(Column.DELFLAG));
            if (tempdel == 0) {
              ContentValues values = toValue(am);
              String whereClause = Column.AID + "=?";
              db.update(TABLE_NAME, values, whereClause, new String[]{am.aid});
            } else {
              String whereClause = Column.AID + "=?";
              db.delete(TABLE_NAME, whereClause, new String[]{am.aid});
              MessageCenter.getInstance().sendMessage(LogicMessage.LocalMsg.DELETE_NET_ARTICLE, am.aid);
            }
          } else {
            ContentValues values = toValue(am);
            db.insert(TABLE_NAME, null, values);
          }
          c.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    // Runs only after every item above was written, so a failed batch prunes nothing.
    checkDelete(minid, maxid, listMap);
  }

  /**
   * 拿到指定id 的信息
   */
  public ArrayList<ArticleModel> getList(String aid) {
    // Holds at most one article, because only the first matching row is read; no match gives an
    // empty list, and the delete flag is not checked.
    ArrayList list = new ArrayList<ArticleModel>();

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + "=?", new String[]{aid});

      if (c != null && c.moveToNext()) {
        ArticleModel am = toModel(c);
        list.add(am);
      }
      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 拿到aid为空且未删除的文章
   */
  public ArrayList<ArticleModel> getNullList() {
    ArrayList list = new ArrayList<ArticleModel>();

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      // Ordered newest time first; the flag is bound as the text 0, which the INTEGER column's
      // affinity turns into the number 0.
      c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + " is null and " + Column.DELFLAG + "=? " + " ORDER BY " + Column.TIME + " DESC ", new String[]{"0"});

      if (c != null) {
        int count = c.getCount();
        while (c.moveToNext()) {
          ArticleModel am = toModel(c);
          list.add(am);
        }

        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 获取列表
   */
  public ArrayList<ArticleModel> getNewList(String minaid, String maxaid) {
    ArrayList list = new ArrayList<ArticleModel>();

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    // With both bounds, every row whose aid lies in the inclusive range is returned, including
    // rows with delflag set; with either bound missing, the 20 newest live rows are returned
    // instead.
    if (minaid != null && maxaid != null) {
      try {
        c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + " BETWEEN ? AND ? ORDER BY " + Column.TIME + " DESC ", new String[]{minaid, maxaid});

        if (c != null) {
          int count = c.getCount();
          while (c.moveToNext()) {
            ArticleModel am = toModel(c);
            list.add(am);
          }
          c.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      try {
        c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.DELFLAG + "=? ORDER BY " + Column.TIME + " DESC LIMIT 20 ", new String[]{"0"});

        if (c != null) {
          int count = c.getCount();
          while (c.moveToNext()) {
            ArticleModel am = toModel(c);
            list.add(am);
          }

          c.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return list;
  }

  /**
   * 获取列表
   */
  public ArrayList<ArticleModel> getOldList(String minid) {
    ArrayList list = new ArrayList<ArticleModel>();

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    Cursor c;
    try {
      // Returns up to 20 rows with aid below minid, newest time first, without filtering on
      // delflag.
      c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + "<? ORDER BY " + Column.TIME + " DESC LIMIT 20 ", new String[]{minid});

      if (c != null) {
        while (c.moveToNext()) {
          ArticleModel am = toModel(c);
          list.add(am);
        }

        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 获取列表
   */
  public ArrayList<ArticleModel> getOneList() {
    ArrayList list = new ArrayList<ArticleModel>();

    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      // Only the single newest live article, or an empty list.
      c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.DELFLAG + "=? ORDER BY " + Column.TIME + " DESC LIMIT " + 1 + " ", new String[]{"0"});

      if (c != null) {
        while (c.moveToNext()) {
          ArticleModel am = toModel(c);
          list.add(am);
        }

        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }


  // 删除单条信息
  public void delete(String aid) {
    // Removes the row outright by aid, without setting delflag or sending a message, unlike the
    // path through insertList.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String whereClause = Column.AID + "=?";
    String[] whereArgs = new String[]{aid};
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
   * Deletes stored rows whose aid falls inside minid..maxid but is not a key of listmap; a batch
   * with aids 30, 20 and 10 keeps those three and removes a stored row with aid 25, while rows
   * outside 10..30 or with a null aid stay.
   */
  public void checkDelete(String minid, String maxid, Map listmap) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ArrayList<ArticleModel> list = new ArrayList<ArticleModel>();
    // 范围为空时查询不到任何记录
    if (listmap.size() > 0 && minid != null && maxid != null) {
      try {
        // Bounds are inclusive, and the aid compared afterwards is the one read back from each
        // row's JSON.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Column.AID + " BETWEEN ? AND ? ORDER BY " + Column.AID + " DESC ", new String[]{minid, maxid});

        if (c != null) {
          int count = c.getCount();
          while (c.moveToNext()) {
            ArticleModel am = toModel(c);
            list.add(am);
          }
          c.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      ArrayList dellist = new ArrayList();
      for (int i = 0; i < list.size(); i++) {
        // Keys are the batch's aid strings, so a match needs the exact same text.
        if (!listmap.containsKey(list.get(i).aid))
          dellist.add(list.get(i));
      }
      if (dellist.size() > 0) {
        for (ArticleModel article : (ArrayList<ArticleModel>) dellist) {
          // Each delete runs on its own without a transaction; a failing one is logged and the
          // rest continue.
          try {
            String whereClause = Column.AID + "=?";
            String[] whereArgs = new String[]{article.aid};
            db.delete(TABLE_NAME, whereClause, whereArgs);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    }
  }

  // delete all infor
  public void deleteAll() {
    // Empties the current user's table, including rows flagged deleted; the table itself remains.
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    db.beginTransaction();
    try {
      db.delete(TABLE_NAME, null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Marks the article matched by extend as deleted by rewriting all its columns with delflag 1;
   * the row stays until the next insertList meets it, which then deletes it and sends
   * DELETE_NET_ARTICLE.
   */
  public void updatemodel(ArticleModel model) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      String[] columns = new String[]{Column.EXTEND};
      String selection = Column.EXTEND + "=?";
      String[] selectionArgs = new String[]{model.extend};
      Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

      // The cursor is only checked for null, not for rows, so when no row has this extend the
      // update changes nothing.
      if (c != null) {
        ContentValues values = toValue(model, 1);// 标记为删除
        String whereClause = Column.EXTEND + "=?";
        db.update(TABLE_NAME, values, whereClause, selectionArgs);
        c.close();
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Rewrites the row matched by aid with the model's data and delflag 0.
   */
  public void updateOne(ArticleModel model) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      String[] columns = new String[]{Column.AID};
      String selection = Column.AID + "=?";
      String[] selectionArgs = new String[]{model.aid};
      Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

      if (c != null) {
        ContentValues values = toValue(model);// 更新内容
        String whereClause = Column.AID + "=?";
        db.update(TABLE_NAME, values, whereClause, selectionArgs);
        c.close();
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Changes only the aid column of the row found by extend; the JSON keeps its old aid, so models
   * read back still carry that value.
   */
  public void updateAid(ArticleModel model) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      String[] columns = new String[]{Column.EXTEND};
      String selection = Column.EXTEND + "=?";
      String[] selectionArgs = new String[]{model.extend};
      Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

      if (c != null) {
        ContentValues values = new ContentValues();// 更新内容
        values.put(Column.AID, model.aid);
        String whereClause = Column.EXTEND + "=?";
        db.update(TABLE_NAME, values, whereClause, selectionArgs);
        c.close();
      }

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
      // Largest aid over all rows, flagged or not; null when the table is empty.
      c = db.rawQuery("SELECT " + Column.AID + " FROM " + TABLE_NAME + " ORDER BY " + Column.AID + " DESC LIMIT " + 1 + " ", null);

      if (c != null) {
        while (c.moveToNext()) {
          maxId = c.getString(c.getColumnIndex(Column.AID));
        }
        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return maxId;
  }

  //数据库查询得到最小id
  public String getMinId() {
    String minId = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      // SQLite sorts NULL first in ascending order, so any row with a null aid makes this return
      // null.
      c = db.rawQuery("SELECT " + Column.AID + " FROM " + TABLE_NAME + " ORDER BY " + Column.AID + " ASC LIMIT " + 1 + " ", null);

      if (c != null) {
        while (c.moveToNext()) {
          minId = c.getString(c.getColumnIndex(Column.AID));
        }
        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return minId;
  }

  //数据库查询得到最新time
  public long getMaxTime() {
    // Stays 0 when the table is empty or the query fails.
    long maxTime = 0;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c;
    try {
      c = db.rawQuery("SELECT " + Column.TIME + " FROM " + TABLE_NAME + " ORDER BY " + Column.TIME + " DESC LIMIT " + 1 + " ", null);

      if (c != null) {
        while (c.moveToNext()) {
          maxTime = c.getLong(c.getColumnIndex(Column.TIME));
        }
        c.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return maxTime;
  }



  /**
   * _ID comes from BaseColumns; the other names are the columns CREATE_TABLE builds.
   */
  public interface Column extends BaseColumns {

    String AID = "aid";
    String TIME = "time";
    String EXTEND = "extend";
    String ARTICLEJSON = "articlejson";
    String DELFLAG = "delflag";


  }
}
