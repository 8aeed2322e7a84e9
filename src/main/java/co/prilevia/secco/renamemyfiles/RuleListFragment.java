package co.prilevia.secco.renamemyfiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.prilevia.secco.renamemyfiles.datamodel.DataAccessLogic;
import co.prilevia.secco.renamemyfiles.reminder.AlarmUtils;
import co.prilevia.secco.renamemyfiles.utils.PreferencesInterface;

/**
 * Fragment showing all rules.
 * Displays a list view with all Rules and a button to add a rule.
 * Creates ListAdapter to display the rules data.
 */
public class RuleListFragment extends Fragment implements RuleListAdapter.OpenEditInterface {

    private static final String CLASS_NAME = "RuleListFragment ";
    private RuleListAdapter mRuleListAdapter;
    private Context mContext;
    private RuleListAdapter.DialogProgressInterface mDialogProgressInterface;
    private TextView header_info;

    /**
     * Sets the context on attach of the fragment to the activity
     * Also set the interface
     */
    @Override
    public void onAttach(Context context) {
        // The host activity must implement DialogProgressInterface. A failed cast is rethrown with
        // a message naming the context.
        super.onAttach(context);
        mContext = context;
        try {
            mDialogProgressInterface = (RuleListAdapter.DialogProgressInterface) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context + " must implement DialogProgressInterface");
        }
    }

    /**
     * Creates the view for this fragment
     * @param inflater LayoutInflater used in activity
     * @param container Container the fragment should be shown in
     * @param savedInstanceState data from saved instance (if exists)
     * @return Inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("RenameMyFiles", CLASS_NAME + "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_rule_list, container, false);

        //Create the rule list adapter and set the empty view if no rules exist
        ListView ruleListView = rootView.findViewById(R.id.rule_list);
        ruleListView.setEmptyView(rootView.findViewById(R.id.no_data));
        // Uses the context stored in onAttach, which runs before onCreateView, so mContext is set
        // here.
        mRuleListAdapter = new RuleListAdapter(mContext, this, mDialogProgressInterface);
        ruleListView.setAdapter(mRuleListAdapter);

        //Button to add a new rule
        View buttonAdd = rootView.findViewById(R.id.add_rule);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 for both ids means a blank new rule, subject to the insert limit checked in
                // openEdit.
                openEdit(-1, -1);
            }
        });

        //Header
        header_info = rootView.findViewById(R.id.header_info);
        fillHeader();

        //Pull to refresh
        final SwipeRefreshLayout pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadStatisticsAndFragmentView();
                // The reload above runs synchronously, so the spinner is stopped right after it
                // returns.
                pullToRefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * Reloads the rule data and refreshes the list to have new data displayed
     */
    void refreshFragmentView() {
        // mContext is null until onAttach, so a call before attachment does nothing.
        if(mContext != null) {
            DataAccessLogic.refreshRuleData(mContext);
            mRuleListAdapter.refreshData(DataAccessLogic.getRulesToShow(mContext));
            fillHeader();
        }
    }

    /**
     * Reload the Rules and statistics
     * Used in the pull to refresh or if user was on edit view and returned
     */
    void reloadStatisticsAndFragmentView() {
        if(mContext != null) {
            // Rules are reloaded before statistics are requested. The cast requires the host to be
            // MainActivity.
            refreshFragmentView();
            ((MainActivity)mContext).getStatistics();
        }
    }

    private void fillHeader() {
        // The next run time is shown only when the reminder preference is on.
        if(PreferencesInterface.isReminder(mContext)){
            header_info.setText(mContext.getString(R.string.rule_list_schedule, AlarmUtils.getNextRunDisplay(mContext)));
        } else {
            header_info.setText(mContext.getString(R.string.rule_list_no_schedule));
        }
    }

    /**
     * Creates the activity launcher to handle async the result of the edit activity
     */
    private final ActivityResultLauncher<Intent> ruleEditActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.i("RenameMyFiles", CLASS_NAME + "ruleEditActivityLauncher success? " +
                        (result.getResultCode() == Activity.RESULT_OK));
                reloadStatisticsAndFragmentView();
            });

    /**
     * Opens Edit Activity
     * @param editRuleId ruleID to edit, if an existing rule should be edited
     * @param cloneRuleId ruleID to clone, if an existing rule should be cloned
     */
    @Override
    public void openEdit(int editRuleId, int cloneRuleId) {
        // The insert limit applies to new and cloned rules, which both pass edit id -1. Editing an
        // existing rule is never blocked.
        if(editRuleId == -1 && !DataAccessLogic.canInsertRule(mContext)) {
            Toast.makeText(mContext, R.string.pro_version_add_rule, Toast.LENGTH_LONG).show();
        } else {
            Intent ruleEditIntent = new Intent(mContext, RuleEditActivity.class);
            ruleEditIntent.putExtra("ARG_RULE_ID", editRuleId);
            ruleEditIntent.putExtra("ARG_RULE_ID_TO_CLONE", cloneRuleId);
            ruleEditActivityLauncher.launch(ruleEditIntent);
        }
    }

}
