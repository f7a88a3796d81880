package com.mivovel.butterflyphotoframes.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a photo from the gallery and opens the editor on it; a cancelled pick goes
 * back to the frames.
 */
public class PhotoChooseActivity extends AppCompatActivity {

    static final int PICK_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation. After a recreation the pick is already running, and its
        // result still comes back to onActivityResult.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing uri or a failed copy all fall through to finish, which returns to
        // the frames.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String imagePath = toFilePath(data.getData());
            if (imagePath != null) {
                Intent intent = new Intent(this, PortraitActivity.class);
                // The editor reads the photo's path from the extra "image".
                intent.putExtra("image", imagePath);
                startActivity(intent);
            }
        }
        // Finishes in every case, so Back from the editor skips this screen.
        finish();
    }

    // The editor decodes a file path, so picked content that is not a plain file is copied into
    // the cache first.
    private String toFilePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // One fixed cache name, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "picked_image");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the copy.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No path means no editor is started.
            return null;
        }
        return file.getAbsolutePath();
    }
}
