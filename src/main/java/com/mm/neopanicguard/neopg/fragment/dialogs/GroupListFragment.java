/*
 * Shows the emergency groups held in Session.emergencyGroupsResponseJson as a multi-choice list
 * that cannot be cancelled, and hands the ids of the checked groups to the host activity when the
 * fragment stops. newInstance stores the ids to preselect under the "ids" key and returns the
 * GroupListFragment_ subclass. That subclass copies them into the ids field during onCreate,
 * before onCreateDialog checks the matching rows. The adapter reads the session array directly, so
 * a list position equals an array index, and onStop relies on that to turn checked positions back
 * into ids.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;

import java.util.ArrayList;

public class GroupListFragment extends DialogFragment {

    /**
     * Gets the checked ids in ascending row order, because onStop walks the SparseBooleanArray,
     * whose keys are kept sorted.
     */
    public interface OnGroupsChecked {
        void groupsPickedUp(ArrayList<String> groupsList);
    }
    /**
     * This key must stay "ids", because the subclass reads that literal key back.
     */
    private static final String IDS = "ids";

    /**
     * Starts as an empty list, so nothing is preselected unless the arguments supply ids; matching
     * uses String equality through indexOf.
     */
    ArrayList<String> ids = new ArrayList<>();

    ListView listView;

    OnGroupsChecked onGroupsChecked;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnGroupsChecked, or this cast throws
        // ClassCastException.
        onGroupsChecked = (OnGroupsChecked) activity;
    }

    public static GroupListFragment newInstance(ArrayList<String> ID) {
        // Creates the subclass rather than this class, because only the subclass copies the "ids"
        // argument into the field.
        GroupListFragment dialogFragment = new GroupListFragment_();

        Bundle args = new Bundle();
        args.putStringArrayList(IDS, ID);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_group_list, null);

        listView = (ListView) contentView.findViewById(R.id.groups_list);
        adapter = new ListViewAdapter();
        // Multiple choice mode makes the ListView record checked positions, which onStop reads
        // back with getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        // Preselection from ids is applied once, when the list is built.
        for (int i = 0; i < adapter.getCount(); i++) {
            // For example, with ids ["7"] and groups whose ids are "3" and "7", only position 1 is
            // checked.
            if (ids.indexOf(adapter.getItem(i).id) != -1)
                listView.setItemChecked(i, true);
        }

        Dialog dialog = new AlertDialog
                .Builder(getActivity())
                .setIcon(android.R.drawable.stat_notify_error)
                .setView(contentView)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing removes the fragment, so onStop runs and reports the
                        // selection; the button reports nothing itself. onStop also runs when the
                        // host goes to the background, so the callback can fire without a
                        // dismissal.
                        getDialog().dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        // Back presses and outside taps do not close the dialog, so the OK button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    ListViewAdapter adapter;
    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until onCreateDialog has run; notifying makes the rows re-read the
        // session array.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Positions are indexes into the session groups array.
        SparseBooleanArray sel = listView.getCheckedItemPositions();
        final ArrayList<String> checked = new ArrayList<>();
        for (int i =0 ;i<sel.size();i++) {

            // The array can keep an entry set to false for a row that was checked and then
            // unchecked, for example row 2; such entries are skipped.
            if (sel.get(sel.keyAt(i))) {
                checked.add(Session.emergencyGroupsResponseJson.groups[sel.keyAt(i)].id);
            }
        }

        onGroupsChecked.groupsPickedUp(checked);
    }


    /**
     * Each call reads the session array afresh, so the rows follow any replacement of
     * Session.emergencyGroupsResponseJson.
     */
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Session.emergencyGroupsResponseJson.groups.length;
        }

        @Override
        public OneGroupResponse getItem(int position) {
            return Session.emergencyGroupsResponseJson.groups[position];
        }

        @Override
        public long getItemId(int position) {
            // Parses the group id string as a long.
            return Long.valueOf(getItem(position).id);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. The row layout's root must
            // be a CheckedTextView for the cast to hold, and the ListView sets its checked state.
            View rowView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.groups_list_item, parent, false);
            CheckedTextView checkedTextView = (CheckedTextView) rowView;
            checkedTextView.setText(getItem(position).name);

            return rowView;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
