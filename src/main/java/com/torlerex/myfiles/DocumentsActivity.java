/*
 * Hosts the home screen in the window's content view, shows the picked root's title in the action
 * bar and asks for storage read and write access under request code REQUEST_STORAGE.
 */
package com.torlerex.myfiles;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.torlerex.myfiles.fragment.HomeFragment;
import com.torlerex.myfiles.model.RootInfo;

public class DocumentsActivity extends Activity {
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment by itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    public void onRootPicked(RootInfo root, boolean closeDrawer) {
        getActionBar().setTitle(root.title);
    }

    public void requestStoragePermissions() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }
}
