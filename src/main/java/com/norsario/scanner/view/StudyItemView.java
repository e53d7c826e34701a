/*
 * Builds one selectable row of a study list whose host activity must be a ChinesePlayerStudy. The
 * three-argument constructor stores the passage text and voice, then inflates the row layout and
 * wires three action buttons to one shared listener. Selecting the row reveals its action bar. The
 * actions set the host's loop flag, open a ChineseBei screen with the passage, or ask the host to
 * show dialog 1.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsario.scanner.act.ChineseBei;
import com.norsario.scanner.act.ChinesePlayerStudy;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;

public class StudyItemView extends FrameLayout {

	private ChinesePlayerStudy cx;
	private TextView text;
	public String content;
	public String voice;
	private View bottom;
	
	private View roop_icon;
	private View bei_icon;
	private View share_icon;
	
	
	public StudyItemView(Context context, String text, String voice) {
		this(context);
		cx = (ChinesePlayerStudy) context;
		content = text;
		this.voice = voice;
		init();
	}
	private void init(){
		// AbsListView params make the row fill the list's width and wrap its content height.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		View view = cx.getLayoutInflater().inflate(R.layout.study_item, null);
		text = (TextView) view.findViewById(R.id.study_item_content);
		text.setText(content);
		bottom = view.findViewById(R.id.stud_item_bottom);
		bottom.setPadding(0, 0, 0, 0);
		view.findViewById(R.id.study_item_roop).setOnClickListener(click);
		view.findViewById(R.id.study_item_bei).setOnClickListener(click);
		view.findViewById(R.id.study_item_share).setOnClickListener(click);
		roop_icon = view.findViewById(R.id.study_item_roop_icon);
		bei_icon = view.findViewById(R.id.study_item_bei_icon);
		share_icon = view.findViewById(R.id.study_item_share_icon);
		addView(view);
	}
	public StudyItemView(Context context) {
		super(context);
	}
	
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			bottom.setVisibility(View.VISIBLE);
			text.setSelected(true);
		}else {
			text.setSelected(false);
			bottom.setVisibility(View.GONE);
		}
	}
	
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.study_item_roop:
				// Each case first clicks the matching icon so its own click handling runs
				// alongside the row button.
				roop_icon.performClick();
				Tools.showToastShort(cx, "当前段落循环播放！");
				cx.flag_roop = true;
				break;
			case R.id.study_item_bei:
				bei_icon.performClick();
				Intent intent = new Intent(cx, ChineseBei.class);
				intent.putExtra("title", cx.title);
				intent.putExtra("content", content);
				intent.putExtra("voice", voice);
				cx.startActivity(intent);
				cx.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
				break;
			case R.id.study_item_share:
				share_icon.performClick();
				cx.showDialog(1);
				break;
			}
		}
	};
}
