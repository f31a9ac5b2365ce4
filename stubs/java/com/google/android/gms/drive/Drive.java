package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import standin.LocalApi;

/**
 * Small working replacement for the Google Drive Android API (not served, and its service is
 * gone): Drive is a folder on this machine, the system property {@code drive.dir} or else
 * {@code drive} in the app's files folder. A Drive folder is a directory, a file a file, its title
 * the file name. The API connects through the real GoogleApiClient without Google Play services.
 */
public final class Drive {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
