package com.norsario.xueban.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ContentItem;

import java.util.List;

/**
 * Lists ContentItems as image rows or text rows chosen by getType(). Image paths are relative and
 * resolved against the resource host.
 */
public class MixAdapter extends BaseAdapter {
	public static final int TYPE_COUNT = 2;
	public static final int TYPE_IMG = 0;
	public static final int TYPE_TEXT = 1;
	private List<ContentItem> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	// One request queue serves every adapter, so a new adapter starts no more threads.
	private static RequestQueue sQueue;

	public MixAdapter(Context context, List<ContentItem> list) {
		mList = list;
		mContext = context;
		// Each adapter builds its own bitmap cache on the shared request queue.
		if (sQueue == null)
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(sQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 and 1 match TYPE_IMG and TYPE_TEXT, so ListView only offers a convertView inflated for
		// the same kind of row; rows of any other type are not recycled.
		return mList.get(position).getType() == TYPE_IMG ? 0
				: (TYPE_TEXT == mList.get(position).getType() ? 1
						: AdapterView.ITEM_VIEW_TYPE_IGNORE);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem item = mList.get(position);
		int type = item.getType();
		switch (type) {
		case TYPE_IMG:
			ImgHolder imgHolder;
			if (convertView == null) {
				imgHolder = new ImgHolder();
				View imageConvertView = LayoutInflater.from(mContext).inflate(
						R.layout.story_image_layout, null);
				imgHolder.imgView = (ImageView) imageConvertView
						.findViewById(R.id.xueban_story_item);
				imageConvertView.setTag(imgHolder);
				convertView = imageConvertView;
			} else {
				imgHolder = (ImgHolder) convertView.getTag();
			}
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					imgHolder.imgView, R.drawable.load_defualt,
					android.R.drawable.ic_delete);
			// A recycled row drops the request of the image it showed before.
			if (imgHolder.container != null)
				imgHolder.container.cancelRequest();
			imgHolder.container = mImageLoader.get("http://d.app.example/iphone/res/XB/" + item.getImgUrl(),
					listener);
			break;
		case TYPE_TEXT:
			TextHolder txtHolder;
			if (convertView == null) {
				txtHolder = new TextHolder();
				View textConvertView = LayoutInflater.from(mContext).inflate(
						R.layout.xueban_txt_item, null);
				txtHolder.txtView = (TextView) textConvertView
						.findViewById(R.id.txt_item);
				textConvertView.setTag(txtHolder);
				convertView = textConvertView;
			} else {
				txtHolder = (TextHolder) convertView.getTag();
			}
			txtHolder.txtView.setText(item.getText());
			break;
		// Items of any other type get an empty row.
		default:
			convertView = new View(mContext);
			break;
		}

		return convertView;
	}

	class ImgHolder {
		private ImageView imgView;
		private ImageLoader.ImageContainer container;
	}

	class TextHolder {
		private TextView txtView;
	}
}
