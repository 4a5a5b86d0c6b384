/*
 * Shows report categories from the session's settings data in a three-column grid, and for a
 * tapped category opens the report screen and sends an analytics event. initViews runs once
 * reportsList is bound. It sets up the adapter over the shared reports list, shows a cancellable
 * loading dialog and fills the list. updateAdapter replaces the list contents in place and hides
 * the dialog, which onDestroyView also dismisses.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.ReportActivity_;
import com.mm.neopanicguard.neopg.adapter.ReportsAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.ReportCategory;
import com.mm.neopanicguard.neopg.util.SA;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends Fragment {

    RecyclerView reportsList;

    private ProgressDialog progressDialog;
    /**
     * The adapter gets this same list instance, so updateAdapter changes its contents instead of
     * replacing it.
     */
    private List<ReportCategory> reports = new ArrayList<>();

    private ReportsAdapter reportsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void initViews () {
        reportsList.setHasFixedSize(true);
        reportsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The cast requires the host to be a BaseActivity, which supplies the remote config.
        reportsAdapter = new ReportsAdapter(reports, clickListener, ((BaseActivity) getActivity()).getRemoteConfig());
        // A limit of 0 for view type 0 means views of that type are never kept for reuse.
        reportsList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        reportsList.setAdapter(reportsAdapter);
        // Stays up until updateAdapter receives a non-null list, the user cancels it, or the view is destroyed.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.please_wait), true, true);
        updateAdapter(Session.getInstance().getSettingsData().report_categories);
    }

    void updateAdapter(List<ReportCategory> list) {
        if (list == null) {
            return;
        }
        // Clearing and refilling keeps the adapter's reference valid; example: 6 categories give 6
        // cells in two rows of three.
        reports.clear();
        reports.addAll(list);
        reportsAdapter.notifyDataSetChanged();
        hideProgressDialog();
    }

    @Override
    public void onDestroyView() {
        hideProgressDialog();
        super.onDestroyView();
    }

    protected void hideProgressDialog() {
        // The guard makes repeated calls harmless, as from both updateAdapter and onDestroyView.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The event records the title, the adapter's item count and the category's position from
     * indexOf, which is the first equal entry or -1.
     */
    private ReportsAdapter.OnReportClickListener clickListener = category -> {
        Intent i = new Intent(getActivity(), ReportActivity_.class);
        i.putExtra("report_extra", category);
        startActivity(i);
        SA.INSTANCE.track(SA.Event.event_item_reported, new Properties()
                .putValue(SA.Property.name_.getValue(), category.title)
                .putValue(SA.Property.item_count.getValue(), reportsAdapter.getItemCount())
                .putValue(SA.Property.item_index.getValue(), reports.indexOf(category)));
    };
}
