/*
 * Shows which files one rule would rename, and to what names, before any renaming happens. The
 * rule ID arrives as an intent extra and the rule is looked up from it. A LoadFilesTask then finds
 * the files that match the rule. If any match, a PrepareFilenameChangeTask works out their new
 * names and fills the list through a FilePreviewAdapter. Both tasks report progress to one shared
 * progress bar.
 */
package co.prilevia.secco.renamemyfiles;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.datamodel.FilenameChangeBO;
import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.datamodel.StatisticsBO;
import co.prilevia.secco.renamemyfiles.utils.DesignUtils;
import co.prilevia.secco.renamemyfiles.utils.LoadFilesTask;
import co.prilevia.secco.renamemyfiles.utils.PrepareFilenameChangeTask;

import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {

	private static final String CLASS_NAME = "PreviewActivity ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so that the inflated layout picks it up.
		DesignUtils.setUserTheme(this);

		setContentView(R.layout.activity_preview);

		// show title
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
		}

		new AdUtils(this, findViewById(R.id.adContainerView));

		Intent intent = getIntent();
		// extract arguments from caller
		final int ruleID = intent.getIntExtra("ARG_RULE_ID", -1);

		// When the extra is missing, ruleID is -1. The lookup result is checked for null further
		// down, before any task starts.
		final RuleBO ruleBO = DataAccessLogic.getRuleBOByID(this, ruleID);
		Log.d("RenameMyFiles", CLASS_NAME + "onCreate " + ruleBO);

		final TextView header_info = findViewById(R.id.header_info);
		header_info.setText(R.string.activity_preview_header_working_on_it);

		// The no_data view stays visible until an adapter with items is set, which happens only
		// after filenames are prepared.
		final ListView fileListView = findViewById(R.id.fileGridView);
		fileListView.setEmptyView(findViewById(R.id.no_data));
		final ProgressBar progressBar = findViewById(R.id.progress);

		// With no rule found, the screen keeps the "working on it" header and the empty view, and
		// neither task is started.
		if (ruleBO == null) {
			return;
		}

		new LoadFilesTask(this, ruleBO, new LoadFilesTask.LoadFilesCallback() {
			@Override
			public void onFilesLoaded(final StatisticsBO statisticsBO) {
				Log.d("RenameMyFiles", CLASS_NAME + "onCreate onFilesLoaded ruleID " + ruleID);

				// A null or empty match list ends the flow here: the header says there is nothing
				// to do and no new names are prepared.
				if ((statisticsBO.getMatchingFilesArrayList() == null) || (statisticsBO.getMatchingFilesArrayList().size() <= 0)) {
					header_info.setText(R.string.activity_preview_header_info_no);
				} else {
					new PrepareFilenameChangeTask(ruleBO, statisticsBO.getMatchingFilesArrayList(),
						new PrepareFilenameChangeTask.PrepareFilenameChange() {
							@Override
							public void onProgress(int progress) {
								progressBar.setProgress(progress);

								// The bar is shown only for partial progress. For example, 40
								// makes it visible, while 0 or 100 hides it.
								if ((progress == 0) || (progress == 100)) {
									progressBar.setVisibility(View.GONE);
								} else {
									progressBar.setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onFilenamesPrepared(ArrayList<FilenameChangeBO> filenameChangeListData) {
								// The list is filled only once every new name is known, so the
								// user never sees a half-built preview.
								fileListView.setAdapter(new FilePreviewAdapter(PreviewActivity.this, filenameChangeListData));
							}
					});
					// The header shows how many files matched. For example, 3 matching files are
					// formatted into activity_preview_header_info.
					header_info.setText(getString(R.string.activity_preview_header_info, statisticsBO.getMatchingFilesArrayList().size()));
				}

				// Applies the final load progress to the bar, which hides it when that value is 0
				// or 100.
				onProgress(statisticsBO);
			}

			@Override
			public void onProgress(StatisticsBO statisticsBO) {
				Log.d("RenameMyFiles", CLASS_NAME + "onCreate onProgress ruleID " + statisticsBO.getRuleID() + " progress " + statisticsBO.getProgress());
				progressBar.setProgress(statisticsBO.getProgress());

				if ((statisticsBO.getProgress() == 0) || (statisticsBO.getProgress() == 100)) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button shows the close icon set up above, and pressing it simply ends the
			// preview.
			case android.R.id.home:
				finish();
				break;
		}
		return false;
	}
}
