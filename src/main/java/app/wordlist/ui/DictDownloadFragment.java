/*
 * Lists languages whose offline dictionary data can be downloaded, and lets the user install or
 * remove each one. onCreateView starts LoadLanguagesTask, which builds DictEntry rows on a
 * background thread while a progress dialog shows, then passes them to showEntries to fill the
 * ListView through DictDownloadAdapter. Each row reads its state from DictDownloadManager, and
 * taps on its download icon move it between download, installed, uninstall prompt and delete. The
 * fragment listens to DictDownloadManager between onStart and onStop so download changes redraw
 * the rows. onDestroy cancels the task and closes the dialog.
 */
package app.wordlist.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictDownloadManager;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class DictDownloadFragment extends Fragment implements DictDownloadManager.DownloadListener {

    DictDownloadAdapter adapter;
    DictEntry[] entries;
    ListView listView;

    /**
     * Does nothing once the fragment has no activity to build the adapter with. Otherwise the
     * entries field and the adapter are replaced together, so row positions match the array.
     */
    public void showEntries(DictEntry[] esDictEntries, boolean showCloseButtton) {
        if (getActivity()!=null) {
            this.entries = esDictEntries;
            adapter = new DictDownloadAdapter(getActivity(), R.layout.listview_item_dict_offline_download, esDictEntries);
            listView.setAdapter(adapter);
        }

    }

    /**
     * doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it. The
     * rows pass between them through the es list.
     */
    public class LoadLanguagesTask extends AsyncTask<String, Integer, String> {
        List<DictEntry> es = new ArrayList<DictEntry>();

        protected String doInBackground(String... urls) {

            // Language code en, or a status of -1 from getLanguageStatus, lists every code from
            // TranslateLanguage.getAllLanguages() with installedId -1. Any other language gives exactly two rows, en first
            // with -1, then the current language with its status. For example, code fr with status
            // 4 gives en(-1) then fr(4).
            boolean isUSLogin = DictBoxApp.getInstance().getLanguageCode().equals( "en");
            int installedLangId = DictDownloadManager.getInstance().getLanguageStatus(DictBoxApp.getInstance().getLanguageCode());
            if(isUSLogin || installedLangId==-1) {
                for(String languageCode : TranslateLanguage.getAllLanguages()) {
                    String label = AppUtils.getLocaleName(languageCode);
                    es.add(new DictEntry(languageCode, label, -1));
                }
            }
            else
            {
                //add en first
                es.add(new DictEntry("en", AppUtils.getLocaleName("en"), -1));

                String languageCode = DictBoxApp.getInstance().getLanguageCode();
                String label = AppUtils.getLocaleName(languageCode);
                es.add(new DictEntry(languageCode, label ,installedLangId));
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog was created in onPreExecute, so it exists here.
            progressDialog.dismiss();

            // The list is copied into an array because DictDownloadAdapter works on DictEntry[].
            DictEntry[] dictEntries = new DictEntry[es.size()];
            for (int i = 0; i < es.size(); i++) {
                dictEntries[i] = es.get(i);
            }

            showEntries(dictEntries, true);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.text_loading),
                    getString(R.string.text_please_wait));
            // Back dismisses only the dialog. The task keeps running and still calls dismiss when
            // it finishes.
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }

    }

    LoadLanguagesTask loadTask;
    ProgressDialog progressDialog;

    public DictDownloadFragment(){
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dicts_of_lang, container, false);
        listView = (ListView) v.findViewById(R.id.listViewDicts);

        // A new task runs each time the view is created, so the list is rebuilt whenever the view
        // is recreated.
        loadTask = new LoadLanguagesTask();
        loadTask.execute();
        return v;
    }

    /**
     * installedId is -1 for entries with no known installed status, otherwise the value from
     * getLanguageStatus.
     */
    class DictEntry {
        public String code;
        public String label;
        public Integer installedId;

        public DictEntry(String code, String label,Integer installedId) {
            this.code = code;
            this.label = label;
            this.installedId = installedId;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work, and after cancelling AsyncTask does not
        // call onPostExecute. The dialog is dismissed here only if it is still showing.
        if(loadTask!=null){
            loadTask.cancel(true);
        }
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public class DictDownloadAdapter extends ArrayAdapter {
        DictEntry[] entries;
        int layoutRes;
        Context context;

        public DictDownloadAdapter(Context context, int layoutRes, DictEntry[] esDictEntries) {
            super(context, layoutRes, esDictEntries);
            this.entries = esDictEntries;
            this.layoutRes = layoutRes;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old text, icon and enabled state. So every binding first
            // resets the row to the download state, then applies the pending or installed state.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(this.layoutRes, parent, false);
            }
            DictEntry entry = entries[position];
            String dictFileName = entry.label;
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(dictFileName);
            textView.setTag(entry);

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.circle_view);
            ImageView downloadImageView = (ImageView)convertView.findViewById(R.id.imgDownload);
            Button downloadButton = (Button)convertView.findViewById(R.id.buttonDownload);
            downloadButton.setText(getString(R.string.text_download));
            downloadImageView.setImageResource(R.drawable.ic_action_download_dict);
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            downloadImageView.setEnabled(true);
            // Pending takes precedence over downloaded. A code in progress shows the installing
            // label and the spinner, and both controls are disabled so it cannot be started twice.
            if(DictDownloadManager.getInstance().isPending(entry.code)) {
                downloadButton.setText(getString(R.string.text_installing));
                progressBar.setVisibility(View.VISIBLE);
                downloadImageView.setImageResource(R.drawable.ic_action_download_stop);
                downloadButton.setEnabled(false);
                downloadImageView.setEnabled(false);
            } else if(DictDownloadManager.getInstance().isDownloaded(entry.code)){
                downloadButton.setText(getString(R.string.text_instaled));
                downloadImageView.setImageResource(R.drawable.ic_action_download_done);
            }
            // The position tag is how DownloadClickListener finds the entry when it starts a
            // download.
            downloadButton.setTag(position);
            downloadImageView.setTag(position);

            // Only the icon gets a click listener. The button acts as a label whose text carries
            // the row's state.
            downloadImageView.setOnClickListener(new DownloadClickListener(this, downloadButton, entry, progressBar));
            return convertView;
        }

        /**
         * Holds the views of one binding so a tap can change them in place. Its state comes from
         * the button's current text, not from DictDownloadManager.
         */
        class DownloadClickListener implements View.OnClickListener {


            private final Button button;
            private final DictEntry entry;
            private final DictDownloadAdapter adapter;
            private final ProgressBar progressBar;

            DownloadClickListener(DictDownloadAdapter adapter, Button button, DictEntry entry, ProgressBar progressBar) {
                this.adapter = adapter;
                this.button = button;
                this.entry = entry;
                this.progressBar = progressBar;
            }

            // cycles installed -> uninstall prompt, otherwise starts a download
            @Override
            public void onClick(View view) {

                ImageView imageView = (ImageView)view;

                // A first tap on an installed row only swaps in the uninstall label and the trash
                // icon, and a second tap asks for confirmation. The comparison is against resource
                // strings, so the button text must come from the same resources.
                if (button.getText().equals(getString(R.string.text_instaled))) {
                    button.setText(getString(R.string.text_uninstall));
                    imageView.setImageResource(R.drawable.ic_action_trash);
                } else if (button.getText().equals(getString(R.string.text_uninstall))) {
                    UninstallDialogListener myClickListener = new UninstallDialogListener(this);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(
                                    "Are you sure to uninstall '" + entry.label + "'?")
                            .setPositiveButton(getString(R.string.yes),
                                    myClickListener)
                            .setNegativeButton(getString(R.string.no),
                                    myClickListener).setCancelable(false)
                            .show();
                } else {
                    // Without a network a toast is shown and the row is left unchanged.
                    if (!AppUtils.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), "Download data requires an internet connection", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The icon stays disabled until the row is bound again. getView then
                    // re-enables it unless the code is pending.
                    view.setEnabled(false);
                    // The entry is looked up from this adapter's array by the position tag set in
                    // getView.
                    int tag = (Integer) view.getTag();
                    DictEntry entry = adapter.entries[tag];
                    downloadEntry(entry);


                    // The starting label is temporary. The next redraw replaces it with
                    // installing, installed or download, depending on DictDownloadManager.
                    button.setText(getString(R.string.text_starting));
                    imageView.setImageResource(R.drawable.ic_action_download_stop);
                    progressBar.setVisibility(View.VISIBLE);


                }
            }

            /**
             * Handles both buttons of the uninstall confirmation. The dialog is not cancelable, so
             * one of them always fires.
             */
            class UninstallDialogListener implements DialogInterface.OnClickListener {

                private final DownloadClickListener clickListener;

                UninstallDialogListener(DownloadClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                public void onClick(DialogInterface dialogInterface, int i) {

                    switch (i) {

                        case DialogInterface.BUTTON_POSITIVE:

                            // Yes starts the delete for this row's code.
                            deleteFromAdapter(DictDownloadFragment.this, clickListener.entry.code);

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // No restores the installed label. The redraw rebinds the row, so the
                            // icon goes from the trash back to the done image.
                            clickListener.button.setText(getString(R.string.text_instaled));
                            DictDownloadFragment.this.adapter.notifyDataSetChanged();

                            break;
                    }
                }
            }
        }
    }

    public void downloadEntry(DictEntry entry) {
        DictDownloadManager.getInstance().startDownload(entry.code);
    }

    /**
     * Static bridge that forwards to the private deleteDictionary of the given fragment.
     */
    static void deleteFromAdapter(final DictDownloadFragment f, String code){
        f.deleteDictionary(code);
    }

    private void deleteDictionary(final String code) {

        // This non-cancelable dialog stays up until one of the two callbacks below dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.text_deleting), getString(R.string.text_please_wait));
        dialog.setCancelable(false);

        // In the OnSuccessListener, removeDownloaded is called for the code and the rows are
        // redrawn, so the row goes back to the download state. In the OnFailureListener the
        // dialog closes, a toast is shown and the rows are redrawn from their current state.
        RemoteModelManager.getInstance().deleteDownloadedModel(new TranslateRemoteModel.Builder(code).build()).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                DictDownloadManager.getInstance().removeDownloaded(code);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Uninstall failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so manager callbacks only reach the fragment
        // while it is started.
        DictDownloadManager.getInstance().addDownloadListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        DictDownloadManager.getInstance().removeDownloadListener(this);
    }

    @Override
    public void onDownloadsChanged() {
        // Redraws every row so each one rereads its pending and downloaded state; before the
        // languages are loaded there are no rows yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Completion and failure get no handling of their own here. Rows change only through
     * onDownloadsChanged.
     */
    @Override
    public void onDownloadComplete(String code) {
    }

    @Override
    public void onDownloadFailed(String code) {
    }
}
