/*
 * One record for both the server list and the local table: _id is the local row key, id the book's
 * id, and item the local grouping, which has no getter; DBUtils.insert takes the item as a
 * separate argument.
 */
package com.norsario.xueban.lib.model;

/**
 * 课本，来自课本服务器的目录，加入书架后存在数据库里（item 1 是书架）
 */
public class Book {

	private int _id;
	private int id;
	private String name;
	private String subject;
	private String cover;
	private int item;

	public Book(int _id, int id, String name, String subject, String cover,
			int item) {
		this._id = _id;
		this.id = id;
		this.name = name;
		this.subject = subject;
		this.cover = cover;
		this.item = item;
	}

	public int get_id() {
		return _id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getCover() {
		return cover;
	}
}
