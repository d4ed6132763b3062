/*
 * Feeds a list of LostText entries to a list view, one row per text, showing its title, author,
 * publish day and an optional picture. Rows are recycled: on first inflation each child view is
 * stored as a tag keyed by its own id, and later calls read those tags instead of searching the
 * layout again. The picture name is resolved to a drawable id in the app package and passed to the
 * image loader of the hosting ChoosePoemActivity.
 */
package com.teltano.games.legacy.games.lostpoem.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.lostpoem.activities.ChoosePoemActivity;
import com.teltano.games.legacy.games.lostpoem.models.LostText;

import java.util.List;

public class ChooseTextAdapter extends BaseAdapter {

	public static final String TAG = "ChooseTextAdapter";
	private List<LostText> items;
	private LayoutInflater inflater;

	private Context context;

	/**
	 * The context is kept for resource lookup and is also cast to ChoosePoemActivity to reach its
	 * image loader. That cast runs whenever a row has a known image, so any other Context fails
	 * with a ClassCastException.
	 */
	public ChooseTextAdapter(List<LostText> list, Context c) {
		inflater = LayoutInflater.from(c);
		items = list;
		context = c;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The id is the row index itself, so ids do not follow an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LostText text = (LostText) getItem(position);

		// Only a freshly inflated row gets its child views cached in tags; a recycled row already
		// carries them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_choose_poem, parent, false);
			convertView.setTag(R.id.text_title, convertView.findViewById(R.id.text_title));
			convertView.setTag(R.id.text_author, convertView.findViewById(R.id.text_author));
			convertView.setTag(R.id.author_picture, convertView.findViewById(R.id.author_picture));
			convertView.setTag(R.id.publish_day, convertView.findViewById(R.id.publish_day));
		}

		TextView title = null, author = null, publishDay = null;
		ImageView thumb_image = null;

		title = (TextView) convertView.getTag(R.id.text_title);
		author = (TextView) convertView.getTag(R.id.text_author);
		publishDay = (TextView) convertView.getTag(R.id.publish_day);
		thumb_image = (ImageView) convertView.getTag(R.id.author_picture);

		// The thumbnail is cleared first, so a recycled row never keeps the previous text's
		// picture.
		thumb_image.setImageDrawable(null);
		if(text.getImage() != null) {
			System.out.println("IMAGE IDENTIFIER : " + context.getResources().getIdentifier(text.getImage(), "drawable", context.getPackageName()));
			// getIdentifier returns 0 when no drawable has that name, so the check below skips
			// unknown images and the row is left without a picture.
			int imageId = context.getResources().getIdentifier(text.getImage(), "drawable", context.getPackageName());
			if(imageId > 0) {
				((ChoosePoemActivity) context).imageLoader.loadImageSource(imageId, thumb_image);
			}
		}

		title.setText(text.getTitle());
		publishDay.setText(text.getPublishDay());
		author.setText(text.getAuthor());

		return convertView;
	}

}
