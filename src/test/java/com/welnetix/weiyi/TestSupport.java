package com.welnetix.weiyi;

import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.db.SqlHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Shared by the tests: Robolectric builds a new Application for each test but keeps static
 * fields, so the app's singletons that hold an earlier test's Context or screens are dropped.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void reset() throws Exception {
		setStatic(SqlHelper.class, "dbHelper", null);
		setStatic(ArticleDao.class, "dao", null);
		setStatic(PushMsgDao.class, "dao", null);
		((List<?>) field(MessageCenter.class, "handlers").get(MessageCenter.getInstance())).clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
