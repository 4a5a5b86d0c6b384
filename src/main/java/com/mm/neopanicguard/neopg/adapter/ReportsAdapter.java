/*
 * Shows each ReportCategory as a row with its title and an icon that Picasso loads from its icon
 * value, and reports taps to an OnReportClickListener. A touch listener on each row's root view
 * gives its own press feedback: a press inverts the colors, and release, cancel or an outside
 * touch restores them. Only a release is treated as a click. The click restores the colors and
 * then posts the callback to the current thread's queue, so the listener runs after this event is
 * handled.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig;
import com.mm.neopanicguard.neopg.objects.ReportCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {

    /**
     * The list is held by reference; bind positions and getPosition index straight into it.
     */
    private List<ReportCategory> reports;

    public interface OnReportClickListener {
        void onReportClick(ReportCategory rc);
    }

    private OnReportClickListener onReportClickListener;
    private RemoteConfig remoteConfig;

    public ReportsAdapter(List<ReportCategory> reports, OnReportClickListener onReportClickListener, RemoteConfig remoteConfig) {
        this.reports = reports;
        this.onReportClickListener = onReportClickListener;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReportCategory reportCategory = reports.get(position);
        Picasso.get()
                .load(reportCategory.icon)
                .into(holder.imageReport);
        holder.textReport.setText(reportCategory.title);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageReport;
        TextView textReport;

        View reportItemRoot;

        void addTouchListener(View view) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event returns true, so this view's own click detection never runs and
                    // clicks come only from the ACTION_UP branch below.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundColor(Color.BLACK);
                            imageReport.setColorFilter(Color.WHITE);
                            textReport.setTextColor(Color.WHITE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.registration_background));
                            imageReport.setColorFilter(view.getContext().getResources().getColor(R.color.reports_color));
                            textReport.setTextColor(view.getContext().getResources().getColor(R.color.reports_color));
                            // Only a real release counts as a click; cancel, outside touches and a
                            // secondary pointer lifting just restore the colors.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                onClick(v);
                            }
                            return true;
                    }
                    Log.d("POINTER", "Pointer : " + event);
                    return true;
                }
            });
        }

        ViewHolder(View itemView) {
            super(itemView);
            imageReport = (ImageView) itemView.findViewById(R.id.report_image);
            textReport = (TextView) itemView.findViewById(R.id.report_text);
            reportItemRoot = itemView.findViewById(R.id.report_item_root);

            addTouchListener(reportItemRoot);

            // The normal tint is set once here, because binding changes only the icon and the
            // text.
            imageReport.setColorFilter(itemView.getContext().getResources().getColor(R.color.reports_color));
            textReport.setTextColor(itemView.getContext().getResources().getColor(R.color.reports_color));

            // A click on itemView itself takes the same onClick path as a release on the root
            // view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            reportItemRoot.setBackgroundColor(view.getContext().getResources().getColor(R.color.registration_background));
            imageReport.setColorFilter(view.getContext().getResources().getColor(R.color.reports_color));
            textReport.setTextColor(view.getContext().getResources().getColor(R.color.reports_color));
            // The posted task reads getPosition when it runs, not when the tap happened, and then
            // passes that category to the listener.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onReportClickListener.onReportClick(reports.get(getPosition()));
                }
            });
        }
    }
}
