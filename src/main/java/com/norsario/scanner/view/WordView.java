/*
 * Draws one large character in a 72 dp square cell of a Word activity. Tapping it reports the cell
 * to the activity through setCurrent. Selecting it asks the activity to load the character and
 * turns the text red until it is deselected.
 */
package com.norsario.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsario.scanner.act.Word;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;

@SuppressLint("ResourceAsColor") public class WordView extends FrameLayout implements View.OnClickListener{

	private Word cx;
	private TextView text;
	
	public String txt;
	
	public WordView(Context context) {
		super(context);
		this.cx = (Word) context;
		init();
	}

	private void init() {
		LayoutParams lp = new LayoutParams(Tools.dip2px(cx, 72), Tools.dip2px(cx, 72));
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
		setBackgroundResource(R.drawable.word_alive);
		setOnClickListener(this);
		text = new TextView(cx);
		text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// word_color is the unselected colour, which setSelected(false) restores.
		text.setTextColor(cx.getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(50f);
		addView(text);
	}

	public void setText(String txt){
		this.txt = txt;
		text.setText(txt);
	}
	
	@Override
	public void onClick(View v) {
		cx.setCurrent(this);
	}
	
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			// txt is null until setText is called, so load receives whatever text was last set.
			cx.load(txt);
			text.setTextColor(Color.RED);
		}else {
			text.setTextColor(cx.getResources().getColor(R.color.word_color));
		}
		super.setSelected(selected);
	}

}
