/*
 * Shows the rename log in a list that the user can refresh by pulling down. onCreateView loads the
 * log once and wraps it in a RenameLogAdapter. Both the pull gesture and outside callers of
 * refreshData reload the list through that adapter.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.RenameLog;

import java.util.ArrayList;

public class RenameLogFragment extends Fragment {

	private static final String CLASS_NAME = "RenameLogFragment ";

	private Context mContext;

	private RenameLogAdapter renameLogAdapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Saved here because onCreateView runs after attach and uses this context to load the log.
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("RenameMyFiles", CLASS_NAME + "onCreateView");

		View view = inflater.inflate(R.layout.fragment_rename_log, container, false);

		ListView fileListView = view.findViewById(R.id.fileGridView);
		fileListView.setEmptyView(view.findViewById(R.id.no_data));

		ArrayList<RenameLog> renameLogArrayList = DataAccessLogic.getRenameLogList(mContext);
		renameLogAdapter = new RenameLogAdapter(mContext, renameLogArrayList);
		fileListView.setAdapter(renameLogAdapter);

		// Pull to refresh
		final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
		// The reload runs on the UI thread and finishes before the spinner is cleared, so the
		// spinner stops only after the list is updated.
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
				pullToRefresh.setRefreshing(false);
			}
		});

		return view;
	}

	void refreshData() {
		Log.d("RenameMyFiles", CLASS_NAME + "refreshData");

		// The adapter exists only once onCreateView has run, so an earlier refreshData call just
		// logs a warning.
		if (renameLogAdapter != null) {
			renameLogAdapter.refreshData();
		} else {
			Log.w("RenameMyFiles", CLASS_NAME + "refreshData renameLogAdapter NULL");
		}
	}
}
