/*
 * Binds a caller's list of FilenameChangeBO to ListView rows. The adapter keeps the list it was
 * given, so rows follow changes to that list once notifyDataSetChanged is called. Each row reuses
 * the shared file layout with its left views hidden, and formats the new path through a string
 * resource.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.datamodel.FilenameChangeBO;

import java.util.ArrayList;

/**
 * Rows of the preview: one planned rename each, the current path above the new one.
 */
class FilePreviewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<FilenameChangeBO> mFilenameChangeArrayList;
	private final LayoutInflater mInflater;

	FilePreviewAdapter(Context context, ArrayList<FilenameChangeBO> filenameChangeArrayList) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mFilenameChangeArrayList = filenameChangeArrayList;
	}

	@Override
	public int getCount() {
		return mFilenameChangeArrayList.size();
	}

	@Override
	public FilenameChangeBO getItem(int position) {
		return mFilenameChangeArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilenameChangeBO filenameChangeBO = getItem(position);

		// The left views are hidden only when a row is inflated; recycled rows keep them hidden
		// because nothing shows them again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_element_file, parent, false);
			convertView.findViewById(R.id.list_element_file_top_left).setVisibility(View.GONE);
			convertView.findViewById(R.id.list_element_file_bottom_left).setVisibility(View.GONE);
		}

		((TextView) convertView.findViewById(R.id.list_element_file_top_right)).setText(filenameChangeBO.currentFilePath);
		((TextView) convertView.findViewById(R.id.list_element_file_bottom_right)).setText(
				mContext.getString(R.string.activity_preview_new_path, filenameChangeBO.newFilePath));

		return convertView;
	}
}
