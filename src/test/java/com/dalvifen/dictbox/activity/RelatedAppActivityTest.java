package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** More apps: the list from the intent extra, else from the server; a row opens its store or target link. */
@RunWith(RobolectricTestRunner.class)
public class RelatedAppActivityTest {

    private static Intent open(RelatedAppActivity screen, int row) {
        ListView list = screen.findViewById(R.id.listWords);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsTheAppsAndOpensTheirLinks() throws Exception {
        StubServer.start();
        RelatedAppActivity fetched = Robolectric.buildActivity(RelatedAppActivity.class).setup().get();
        ListView list = fetched.findViewById(R.id.listWords);
        DropboxBackupTest.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Photo Translator", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_Title)).getText().toString());
        assertEquals("market://details?id=xbean.image.picture.translate.ocr", open(fetched, 1).getDataString());

        Intent extra = new Intent().putExtra("MOREAPP",
                "[{\"title\":\"Site\",\"bundleid\":\"a.b\",\"icon-url\":\"\",\"targeturl\":\"https://example.org/app\"}]");
        RelatedAppActivity given = Robolectric.buildActivity(RelatedAppActivity.class, extra).setup().get();
        assertEquals("https://example.org/app", open(given, 0).getDataString());
    }
}
