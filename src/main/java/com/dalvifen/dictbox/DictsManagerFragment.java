/*
 * Shows the installed dictionaries in a drag-sortable list where each row has an enable switch
 * and, for removable dictionaries, a delete button. onCreateView sets the host activity's title
 * and menu, wires the drag-sort listeners and fills the list through reloadDictList, which wraps
 * DictionaryManager's dictionary list in a DictListAdapter. A drop reorders both the adapter and
 * DictionaryManager, switch changes go straight to the dictionary, and a confirmed deletion goes
 * to the manager before the list is rebuilt. onPause persists settings through
 * DictBoxApp.saveSettings.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dalvifen.dictboxar.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DictsManagerFragment extends Fragment {
    /**
     * Assigned in onCreateView; reloadDictList dereferences it, so reloadDictList cannot run
     * before the view exists.
     */
    DragSortListView listView;
    DictListAdapter adapter;
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {

                    // Moves the dragged entry within the adapter, then applies the same from/to
                    // move in DictionaryManager so the manager's order follows the screen; e.g.
                    // dragging row 3 to row 0 removes item 3 and inserts it at index 0.
                    BaseDictionary item = (BaseDictionary) adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                    DictionaryManager.getInstance().moveDict(from, to);
                }
            };

    /**
     * Both remove callbacks do nothing, so remove gestures on the list never take out a
     * dictionary; deletion happens only through a row's delete button.
     */
    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // items are not removed from the list
                }
            };

    private DragSortListView.ConfirmRemoveListener confirmRemoveListener = new DragSortListView.ConfirmRemoveListener() {
        @Override
        public void confirmRemove(int which) {
            //no remove
        }
    };


    /**
     * Builds a new adapter over DictionaryManager's current list and attaches it, so removed
     * dictionaries disappear; called at view creation and after each confirmed delete.
     */
    public void reloadDictList() {
        List dicts = DictionaryManager.getInstance().getDicts();
        adapter = new DictListAdapter(getActivity(), R.layout.listview_item_dict, dicts);
        listView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DictBoxApp.logEvent("dicts_fragment_create", 1.0);
        // The cast requires the host to be a DictsManagerActivity; setting its menuRes and
        // invalidating the options menu makes it rebuild its menu from the dictionaries-manager
        // menu resource.
        DictsManagerActivity mainActivity = (DictsManagerActivity) getActivity();
        getActivity().setTitle(getString(R.string.installed_dicts));
        mainActivity.menuRes = R.menu.activity_dicts_manager;
        mainActivity.supportInvalidateOptionsMenu();
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_dicts_new, container, false);

        listView = (DragSortListView) v.findViewById(R.id.dragSortListView);
        com.mobeta.android.dslv.DragSortController floatViewManager = new com.mobeta.android.dslv.DragSortController(listView);
        floatViewManager.setDragInitMode(0);
        listView.setFloatViewManager(floatViewManager);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setConfirmRemoveListener(confirmRemoveListener);


        reloadDictList();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves settings each time the fragment pauses, after any reorders, toggles or deletions
        // made on this screen.
        DictBoxApp.saveSettings();
    }

    /**
     * Renders one row per BaseDictionary; items is the list handed to ArrayAdapter, and context
     * must be an Activity because getView inflates rows with that activity's layout inflater.
     */
    public class DictListAdapter extends ArrayAdapter {

        List items;
        int layoutRes;
        Context context;


        public DictListAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);

            this.items = objects;
            this.layoutRes = resource;
            this.context = context;

        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            View v = convertView;
            //loading view
            if (v == null) {
                v = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
            }

            final BaseDictionary item = (BaseDictionary) items.get(position);
            //text
            TextView textView = (TextView) v.findViewById(R.id.textView);
            textView.setText(item.getDisplayName());
            textView.setTag(item.getDictName());

            SwitchCompat toggleBtn = (SwitchCompat) v.findViewById(R.id.switchButton);
            // The listener is cleared before the checked state is set, because a recycled row
            // still carries the listener of the dictionary it showed before, and setChecked would
            // otherwise call setEnabled on that other dictionary.
            toggleBtn.setOnCheckedChangeListener(null);
            toggleBtn.setChecked(false);
            toggleBtn.setChecked(item.isInstalled() == false);

            toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    item.setEnabled(isChecked);
                }

            });
            final ImageButton deleteBtn = (ImageButton) v.findViewById(R.id.buttonDelete);
            // Built-in dictionaries and the one named notedict get an INVISIBLE button, which
            // keeps its space in the row but cannot be tapped; every other dictionary shows it.
            if (!DictionaryManager.getInstance().isNotBuiltin(item) || item.getDictName().equals("notedict")) {
                deleteBtn.setVisibility(View.INVISIBLE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the positive button acts: it deletes the dictionary by its internal
                    // name and rebuilds the list so the row disappears; the negative button just
                    // closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    DictionaryManager.getInstance().deleteDict(item.getDictName());
                                    reloadDictList();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };


                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.msg_confirm_delete_items) + item.getDisplayName() + "'?").setPositiveButton(getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                }
            });
            return v;
        }
    }
}
