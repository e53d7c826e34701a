/*
 * SQLite store for saved books in "xueban.db", version 1, with a single books table. Rows are
 * grouped by an item number: insert adds a Book under an item, queryByItem returns that item's
 * books in insertion order, and delete removes one row by its _id. Each call opens the database
 * through the helper, so callers create an instance, use it and close it, as BookList does.
 */
package com.norsario.xueban.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsario.xueban.lib.model.Book;

import java.util.ArrayList;

/**
 * 书架数据库
 */
public class DBUtils extends SQLiteOpenHelper {

	public DBUtils(Context context) {
		super(context, "xueban.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 同一本书在同一个item里只存一次
		db.execSQL("create table books (_id integer primary key autoincrement, id integer, name text, subject text, cover text, item integer, unique (id, item))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Book> queryByItem(int item) {
		ArrayList<Book> books = new ArrayList<Book>();
		Cursor c = getReadableDatabase().rawQuery(
				"select _id, id, name, subject, cover, item from books where item = ? order by _id",
				new String[] { String.valueOf(item) });
		while (c.moveToNext()) {
			// Column indexes follow the select list: 0 _id, 1 id, 2 name, 3 subject, 4 cover, 5
			// item.
			books.add(new Book(c.getInt(0), c.getInt(1), c.getString(2), c
					.getString(3), c.getString(4), c.getInt(5)));
		}
		c.close();
		return books;
	}

	public void insert(Book book, int item) {
		ContentValues values = new ContentValues();
		values.put("id", book.getId());
		values.put("name", book.getName());
		values.put("subject", book.getSubject());
		values.put("cover", book.getCover());
		values.put("item", item);
		// CONFLICT_IGNORE with unique (id, item): inserting book 7 into item 1 twice leaves one
		// row, and the second insert is skipped without an exception.
		getWritableDatabase().insertWithOnConflict("books", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void delete(int _id) {
		// Deletes by the local _id rather than the book id, so the same book saved under another
		// item is untouched.
		getWritableDatabase().delete("books", "_id = ?",
				new String[] { String.valueOf(_id) });
	}
}
