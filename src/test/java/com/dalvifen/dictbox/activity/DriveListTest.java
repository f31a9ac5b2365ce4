package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertTrue;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordListManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Google Drive (its stand-in folder): a text list in "Dict Box/exports" imported as a new list. */
@RunWith(RobolectricTestRunner.class)
public class DriveListTest {

    @Test
    public void importTextFileFromDriveExports() throws Exception {
        File exports = new File(DictBoxApp.getInstance().getFilesDir(), "drive/Dict Box/exports");
        exports.mkdirs();
        FileUtils.writeStringToFile(new File(exports, "Verbs - 2026:01:02-030405.txt"), "run\nswim\tin water", "UTF-8");

        DropboxBackupTest.openAndPick(DriveListActivity.class, null);
        DropboxBackupTest.waitFor(() -> WordListManager.getInstance().getList("Verbs - 2026:01:02-030405").containsWord("swim"));
        assertTrue(WordListManager.getInstance().getList("Verbs - 2026:01:02-030405").containsWord("run"));
    }
}
