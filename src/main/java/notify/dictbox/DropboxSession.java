/*
 * Lazily creates one shared session. The session reads the app key and secret from string
 * resources. When the settings JSON holds a non-empty "DROPBOX_TOKEN_V2", it initializes the
 * Dropbox client holder with that token. isLinked only reports whether that holder is initialized.
 */
package notify.dictbox;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.DropboxClientHolder;
import com.dalvifen.dictboxar.R;

public class DropboxSession {

    static DropboxSession instance = null;
    private String appKey = "";
    private String appSecret = "";

    private DropboxSession() {
        this.appKey = DictBoxApp.getInstance().getString(R.string.dbdropboxkey);
        this.appSecret = DictBoxApp.getInstance().getString(R.string.dbsecretkey);

        // optString returns an empty string when the key is absent, so a missing token skips
        // initialization and leaves the session unlinked.
        String authToken = DictBoxApp.getSettingsJson().optString("DROPBOX_TOKEN_V2");
        if(!authToken.equals("")) {
            DropboxClientHolder.init( authToken) ;
        }
    }

    public static synchronized DropboxSession getInstance() {
        if(instance == null) {
            instance = new DropboxSession();
        }

        return instance;
    }


    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }


    public boolean isLinked() {
        if(DropboxClientHolder.isInitialized()) {
            return true;
        }
        return false;
    }
}
