/*
 * Opens the app's single SQLite database through one process-wide SQLiteOpenHelper shared by both
 * DAOs. A fresh database gets only pushinfo, while ArticleDao creates each per-user article table
 * when it is constructed. Moving from version 1 adds delflag to an article table and rebuilds
 * pushinfo with an aid column.
 */
package com.welnetix.weiyi.logic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "DB_Weiyi"; // 数据库的名字
  /**
   * Raising this makes the framework call onUpgrade with the old number the next time the database
   * opens.
   */
  private static final int DB_VERSION = 2;
  private static SqlHelper dbHelper;

  /**
   * Built on the first call; contexts passed to later calls are not used.
   */
  public static synchronized SqlHelper getInstance(Context context) {
    if (dbHelper == null) {
      dbHelper = new SqlHelper(context);
    }
    return dbHelper;
  }

  private SqlHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  // 创建表
  @Override
  public void onCreate(SQLiteDatabase db) {
    // The same pushinfo schema as PushMsgDao.CREATE_TABLE, written out here.
    String CREATE_TABLE = "create table " + PushMsgDao.TABLE_NAME + "(_id INTEGER primary key autoincrement," +
        PushMsgDao.Column.MYUID + " text," +
        PushMsgDao.Column.MSGID + " long," +
        PushMsgDao.Column.SUID + " text," +
        PushMsgDao.Column.SNAME + " text," +
        PushMsgDao.Column.TYTE + " integer," +
        PushMsgDao.Column.GID + " text," +
        PushMsgDao.Column.PID + " text," +
        PushMsgDao.Column.MSG + " text," +
        PushMsgDao.Column.DATE + " long," +
        PushMsgDao.Column.READ + " INTEGER," +
        PushMsgDao.Column.AID + " long " +
        ")";
    db.execSQL(CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 2) {
      // Uses ArticleDao.TABLE_NAME as it stands at this moment: plain article_ until an ArticleDao
      // has been built, the uid-suffixed name after that.
      String checkTable = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + ArticleDao.TABLE_NAME + "'";
      Cursor c = db.rawQuery(checkTable, null);
      c.moveToFirst();
      if (c.getInt(0) == 1) {
        // Existing article rows get delflag 0, so they read as live.
        db.execSQL("ALTER TABLE " + ArticleDao.TABLE_NAME + " ADD COLUMN " + ArticleDao.Column.DELFLAG + " INTEGER default 0");
      }
      c.close();
      // The old table gains aid as its last column, so its column order matches the new table and
      // the select * copy below lines up column for column.
      db.execSQL("ALTER TABLE " + PushMsgDao.TABLE_NAME + " ADD COLUMN " + PushMsgDao.Column.AID + " long ");
      //修改表名为temp_pushinfo
      db.execSQL("ALTER TABLE " + PushMsgDao.TABLE_NAME + "  RENAME TO temp_" + PushMsgDao.TABLE_NAME);
      //创建新表pushinfo
      String CREATE_TABLE = "create table " + PushMsgDao.TABLE_NAME + "(_id INTEGER primary key autoincrement," +
          PushMsgDao.Column.MYUID + " text," +
          PushMsgDao.Column.MSGID + " long," +
          PushMsgDao.Column.SUID + " text," +
          PushMsgDao.Column.SNAME + " text," +
          PushMsgDao.Column.TYTE + " integer," +
          PushMsgDao.Column.GID + " text," +
          PushMsgDao.Column.PID + " text," +
          PushMsgDao.Column.MSG + " text," +
          PushMsgDao.Column.DATE + " long," +
          PushMsgDao.Column.READ + " INTEGER," +
          PushMsgDao.Column.AID + " long default 0" +
          ")";
      // The default 0 on aid does not reach copied rows, because the copy supplies the NULL that
      // ADD COLUMN gave them.
      db.execSQL(CREATE_TABLE);
      //导入旧表数据
      final String INSERT = "insert into " + PushMsgDao.TABLE_NAME + " select * from temp_" + PushMsgDao.TABLE_NAME;
      db.execSQL(INSERT);
      //删除临时表
      db.execSQL("DROP TABLE temp_" + PushMsgDao.TABLE_NAME);
    }
  }
}
