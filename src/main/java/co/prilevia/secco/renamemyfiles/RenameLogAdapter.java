/*
 * Turns the stored rename log into list rows with four text fields each: time, old path, rule name
 * and an outcome message. The text and colour of each row depend on the entry's result code. Start
 * and finish markers for a rename run become single-line grey rows. refreshData reloads the whole
 * log from DataAccessLogic and redraws the list.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

import java.util.ArrayList;

class RenameLogAdapter extends BaseAdapter {

	private static final String CLASS_NAME = "RenameLogAdapter ";

	private final Context mContext;
	private ArrayList<RenameLog> mRenameLogArrayList;
	/**
	 * Holds the normal text colour for the current theme. It is chosen in the constructor from the
	 * theme preference, where 1 is light and 2 is dark.
	 */
	private int colorOK;
	private final int colorGrey;
	private final int colorRed;

	private final LayoutInflater mInflater;

	RenameLogAdapter(Context context, ArrayList<RenameLog> renameLogArrayList) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context.getSystemService
				(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		mRenameLogArrayList = renameLogArrayList;

		// All colours are read once here, not for every row drawn in getView.
		colorGrey = context.getResources().getColor(android.R.color.darker_gray);
		// 1: light theme, 2: dark theme
		switch (PreferencesInterface.getApplicationTheme(context)) {
			case 1:
				colorOK = context.getResources().getColor(R.color.lightThemeTextColor);
				break;
			case 2:
				colorOK = context.getResources().getColor(R.color.darkThemeTextColor);
				break;
		}
		colorRed = context.getResources().getColor(android.R.color.holo_red_dark);
	}

	@Override
	public int getCount() {
		return mRenameLogArrayList.size();
	}

	@Override
	public RenameLog getItem(int position) {
		return mRenameLogArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so an ID points to a different entry after refreshData
		// loads a new list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RenameLog renameLog = getItem(position);

		// Rows are recycled. Because of this, each case below sets the colour of all four fields,
		// and the visibility is reset first.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_element_file, parent, false);

		Log.v("RenameMyFiles", CLASS_NAME + "getView " + position + " " + renameLog.toString());

		TextView top_left = convertView.findViewById(
				R.id.list_element_file_top_left);
		TextView bottom_left = convertView.findViewById(
				R.id.list_element_file_bottom_left);
		TextView top_right = convertView.findViewById(
				R.id.list_element_file_top_right);
		TextView bottom_right = convertView.findViewById(
				R.id.list_element_file_bottom_right);

		// Run start and finish rows hide the bottom fields, so a recycled row must make them
		// visible again before it shows a normal entry.
		bottom_left.setVisibility(View.VISIBLE);
		bottom_right.setVisibility(View.VISIBLE);

		top_left.setText(renameLog.getTime());
		top_right.setText(renameLog.getFilenameOldWithPath());

		bottom_left.setText(renameLog.getRuleName());

		// Result codes fall into three colour groups: a successful rename uses the theme colour,
		// "not needed" uses grey, and the three failure codes use red with the target name in the
		// message. The run markers reuse the top-right field for their label.
		switch (renameLog.getRenameResultCode()) {
			case RenameLog.RENAME_OK: { // renamed OK
				bottom_right.setText(mContext.getString(R.string.list_element_file_rename_log_ok, renameLog.getFilenameNew()));

				top_left.setTextColor(colorOK);
				top_right.setTextColor(colorOK);
				bottom_left.setTextColor(colorOK);
				bottom_right.setTextColor(colorOK);
				break;
			}
			case RenameLog.RENAME_NOT_NEEDED: { // nothing to do
				bottom_right.setText(R.string.list_element_file_rename_log_nothing);

				top_left.setTextColor(colorGrey);
				top_right.setTextColor(colorGrey);
				bottom_left.setTextColor(colorGrey);
				bottom_right.setTextColor(colorGrey);
				break;
			}
			case RenameLog.RENAME_FAILED_ANOTHER_FILE_EXISTS: {
				bottom_right.setText(mContext.getString(R.string.list_element_file_rename_log_error1, renameLog.getFilenameNew()));

				top_left.setTextColor(colorRed);
				top_right.setTextColor(colorRed);
				bottom_left.setTextColor(colorRed);
				bottom_right.setTextColor(colorRed);
				break;
			}
			case RenameLog.RENAME_FAILED_COULDNT_DELETE_EXISTING_FILE: {
				bottom_right.setText(mContext.getString(R.string.list_element_file_rename_log_error2, renameLog.getFilenameNew()));

				top_left.setTextColor(colorRed);
				top_right.setTextColor(colorRed);
				bottom_left.setTextColor(colorRed);
				bottom_right.setTextColor(colorRed);
				break;
			}
			case RenameLog.RENAME_FAILED_COULDNT_RENAME_FILE: {
				bottom_right.setText(mContext.getString(R.string.list_element_file_rename_log_error3, renameLog.getFilenameNew()));

				top_left.setTextColor(colorRed);
				top_right.setTextColor(colorRed);
				bottom_left.setTextColor(colorRed);
				bottom_right.setTextColor(colorRed);
				break;
			}
			// Marker rows keep the time on the left and hide the rule and outcome line, so only
			// one line of text remains.
			case RenameLog.RENAME_START: { // rename run started
				top_right.setText(mContext.getString(R.string.list_element_file_rename_started));
				bottom_right.setText("");
				bottom_left.setVisibility(View.GONE);
				bottom_right.setVisibility(View.GONE);

				top_left.setTextColor(colorGrey);
				top_right.setTextColor(colorGrey);
				bottom_left.setTextColor(colorGrey);
				bottom_right.setTextColor(colorGrey);
				break;
			}
			case RenameLog.RENAME_FINISH: { // rename run finished
				top_right.setText(mContext.getString(R.string.list_element_file_rename_finished));
				bottom_right.setText("");
				bottom_left.setVisibility(View.GONE);
				bottom_right.setVisibility(View.GONE);

				top_left.setTextColor(colorGrey);
				top_right.setTextColor(colorGrey);
				bottom_left.setTextColor(colorGrey);
				bottom_right.setTextColor(colorGrey);
				break;
			}
			case RenameLog.RENAME_FINISH_KO: { // rename run finished with errors
				top_right.setText(mContext.getString(R.string.list_element_file_rename_finished_with_errors));
				bottom_right.setText("");
				bottom_left.setVisibility(View.GONE);
				bottom_right.setVisibility(View.GONE);

				top_left.setTextColor(colorGrey);
				top_right.setTextColor(colorGrey);
				bottom_left.setTextColor(colorGrey);
				bottom_right.setTextColor(colorGrey);
				break;
			}
		}

		return convertView;
	}

	/**
	 * Replaces the list reference instead of changing it in place, then tells the ListView to
	 * redraw from the new data.
	 */
	void refreshData() {
		Log.d("RenameMyFiles", CLASS_NAME + "refreshData");
		mRenameLogArrayList = DataAccessLogic.getRenameLogList(mContext);
		notifyDataSetChanged();
	}
}
