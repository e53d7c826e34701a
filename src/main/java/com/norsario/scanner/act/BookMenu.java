/*
 * Menu for one book: shows its name and opens one of three screens, copying every extra of this
 * screen's intent into the launch so the next screen gets the same name and id.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;

/**
 * 一本书的菜单：课本点读、课文学习、生字，都带上书的 subject/name/id
 */
public class BookMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_menu);
		((TextView) findViewById(R.id.book_title)).setText(getIntent().getStringExtra("name"));
	}

	public void open(View v) {
		// Word is the default, so any clicked view other than the page and study buttons opens the
		// word screen.
		Class<?> cls = Word.class;
		if (v.getId() == R.id.book_menu_page) {
			cls = Chinese.class;
		} else if (v.getId() == R.id.book_menu_study) {
			cls = ChinesePlayerStudy.class;
		}
		startActivity(new Intent(this, cls).putExtras(getIntent()));
	}

	public void back(View v) {
		finish();
	}
}
