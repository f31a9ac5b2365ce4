/*
 * Lists Dropbox Metadata entries in the platform's two-line activated row, titled by the last
 * segment of each entry's display path. Folders get a status line and disabled text. isEnabled is
 * true only for FileMetadata entries, so only files can be chosen. The text color is picked once
 * in the constructor from the app's theme mode.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.apache.commons.io.FilenameUtils;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class DropboxEntryAdapter extends BaseAdapter {

    private final Context context;
    
    private final LayoutInflater inflater;
    /**
     * Must be non-null and hold only Metadata objects, since every lookup casts.
     */
    List entries;
    
    /**
     * A color resource id, not a color value; ContextCompat resolves it at bind time. It switches
     * to white in night mode.
     */
    int textColor = R.color.black;

    public DropboxEntryAdapter(Context context, List entries) {
        this.entries = entries;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AppUtils.getThemeMode(context) == AppCompatDelegate.MODE_NIGHT_YES) {
            textColor = R.color.white;
        }

    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps only the final path segment, so "/Notes/words.txt" gives "words.txt".
     */
    private final String displayName(Metadata metadata) {
        String path = metadata.getPathDisplay();
        return FilenameUtils.getName(path);
    }

    private final boolean isFolder(Metadata metadata) {
        return metadata instanceof FolderMetadata;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The platform layout provides the text1 and text2 views used below.
            view = inflater.inflate(android.R.layout.simple_list_item_activated_2, parent, false);
        }
        Metadata metadata = (Metadata) this.entries.get(position);

        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        
        text1.setTextColor(ContextCompat.getColor(context, textColor));
        
        text1.setText(displayName(metadata));

        // text2 shows the folder status for folders and is cleared for files, since rows are
        // recycled.
        if (isFolder(metadata)) {
            text2.setText(R.string.status_folder);
            // Greys out folder rows to match isEnabled returning false for them.
            text1.setEnabled(false);
            text2.setEnabled(false);
        } else {
            text2.setText("");
            text1.setEnabled(true);
            text2.setEnabled(true);
        }

        return view;
    }

    /**
     * Any entry that is not a FileMetadata, folders included, cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        Metadata metadata = (Metadata) this.entries.get(position);
        return metadata instanceof FileMetadata;
    }
}
