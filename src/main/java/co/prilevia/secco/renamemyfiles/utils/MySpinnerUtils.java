package co.prilevia.secco.renamemyfiles.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import co.prilevia.secco.renamemyfiles.R;

public class MySpinnerUtils {

	public static void setupSpinner(
			CharSequence[] codes,
			CharSequence[] descs,
			String code,
			int spinnerId,
			Activity activity,
			AdapterView.OnItemSelectedListener listener) {

		// obtains the specified Spinner. Loads the given arrays into a MySpinnerAdapter
		Spinner spinner = activity.findViewById(spinnerId);
		MySpinnerAdapter adapter = new MySpinnerAdapter(activity, codes, descs);

		// sets the existing listener and the newly created adapter
		spinner.setOnItemSelectedListener(listener);
		// The listener is set before the adapter and the selection, so it can be notified of the
		// initial selection.
		spinner.setAdapter(adapter);

		// looks for the given code in the codes array
		// until the loop exhausts or the value is found
		int counter = 0;
		for (CharSequence value : codes) {
			// The first match wins if codes repeat, and a null code would throw here.
			if (code.equals(value.toString())) {
				Log.d("RenameMyFiles", "MySpinnerUtils setupSpinner position: " + counter + " | currentValue: " + code);
				break;
			} else {
				counter++;
			}
		}

		// A missing code leaves counter equal to codes.length, which tells a miss apart from a
		// match at the last position. On a miss the spinner keeps its default selection.
		if (counter < codes.length)
			// uses the counter as the position for the new value
			spinner.setSelection(counter);
		else
			Log.w("RenameMyFiles", "MySpinnerUtils setupSpinner position: " + counter + " out of bound");
	}

	// the adapter used to fill the controlling Spinners
	private static class MySpinnerAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final CharSequence[] mDescArray;
		private final CharSequence[] mCodeArray;

		MySpinnerAdapter(Context context, CharSequence[] codeArray, CharSequence[] descArray) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDescArray = descArray;
			mCodeArray = codeArray;
			Log.d("RenameMyFiles", "MySpinnerAdapter descArray length: " + descArray.length
					+ " | codeArray length: " + codeArray.length);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// inflates the view from layout if needed
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);

			// updates the TextView with the description for this position
			TextView textView = convertView.findViewById(android.R.id.text1);
			Log.v("RenameMyFiles", "MySpinnerAdapter.getDropDownView position: " + position + " | title: " + getItem(position));
			textView.setText(getItem(position));

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflates the view from layout if needed
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.spinner_item, parent, false);

			// updates the TextView with the description for this position
			TextView textView = convertView.findViewById(android.R.id.text1);
			Log.v("RenameMyFiles", "MySpinnerAdapter.getView position: " + position + " | title: " + getItem(position));
			textView.setText(getItem(position));

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public String getItem(int position) {
			// Positions past the descriptions array show as empty text instead of throwing, since
			// getCount may report more rows.
			if (position < mDescArray.length) {
				String desc = mDescArray[position].toString();
				Log.d("RenameMyFiles", "MySpinnerAdapter.getItem position: " + position + " | title: " + desc);
				return desc;
			} else {
				Log.w("RenameMyFiles", "MySpinnerAdapter.getItem position EXCEEDS " + position);
				return "";
			}
		}

		@Override
		public int getCount() {
			// Row count follows the codes array, not the descriptions. getItem covers a shorter
			// descriptions array by returning an empty string.
			return mCodeArray.length;
		}
	}
}
