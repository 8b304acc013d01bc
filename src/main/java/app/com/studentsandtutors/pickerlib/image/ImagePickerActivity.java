/*
 * Runs one image pick as a short-lived activity. onCreate reads the mode extra and starts the
 * camera, the gallery, or a two-item dialog that leads to either one. onActivityResult gathers the
 * camera file or the gallery URIs and hands them to the SaveImages task, which calls saveImage for
 * each one off the main thread and then finishes with the paths it collected. Every abandoned pick
 * ends in cancelPick, so the caller always gets a result. mCameraPath is the only state shared
 * between these steps, and onSaveInstanceState carries it across recreation.
 */
package app.com.studentsandtutors.pickerlib.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.util.FileUtils;
import app.com.studentsandtutors.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one pick for ImagePicker: camera or gallery (or a choice of both), then scales, compresses
 * and saves each image and returns the saved paths. Cancelling, or nothing usable, returns
 * RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {

    /**
     * Extras of the launching intent. They are read from getIntent() each time they are needed and
     * are never cached, so they are still there after the activity is recreated.
     */
    static final String EXTRA_MODE = "image_picker_mode";
    static final String EXTRA_COMPRESS_LEVEL = "image_picker_compress_level";
    static final String EXTRA_DIRECTORY = "image_picker_directory";
    static final String EXTRA_EXTENSION = "image_picker_extension";
    static final String EXTRA_WIDTH = "image_picker_width";
    static final String EXTRA_HEIGHT = "image_picker_height";
    static final String EXTRA_ALLOW_MULTIPLE = "image_picker_allow_multiple";
    static final String EXTRA_DEBUG = "image_picker_debug";

    private static final String TAG = "ImagePicker";
    private static final String STATE_CAMERA_PATH = "camera_path";
    /**
     * Request codes that onActivityResult uses to tell the results apart; any code other than
     * REQUEST_CAMERA is handled as a gallery result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Where the camera writes its picture; kept across a restart while the camera is open.
     */
    private String mCameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated while a pick is already running.
        // Starting another pick here would open a second camera or gallery, so only the camera
        // path is restored and the pending result is awaited.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
            return;
        }

        // A missing or unrecognised mode falls through to the chooser dialog.
        ImagePicker.Mode mode = (ImagePicker.Mode) getIntent().getSerializableExtra(EXTRA_MODE);
        if (mode == ImagePicker.Mode.CAMERA) {
            openCamera();
        } else if (mode == ImagePicker.Mode.GALLERY) {
            openGallery();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.picker_title)
                    .setItems(new CharSequence[]{getString(R.string.camera), getString(R.string.picker_gallery)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 is the camera and item 1 the gallery, matching the
                                    // order of the array above.
                                    if (which == 0) {
                                        openCamera();
                                    } else {
                                        openGallery();
                                    }
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Backing out of the dialog ends the pick instead of leaving an empty
                        // activity open.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelPick();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, mCameraPath);
    }

    /**
     * makeMediaFile only names the file; the camera app writes into it through a FileProvider URI.
     * That URI needs both grant flags because the camera runs in another app. If no file can be
     * made, or no camera app resolves the intent, the pick is cancelled before anything starts.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = FileUtils.makeMediaFile(this, true);
        if (photoFile == null || intent.resolveActivity(getPackageManager()) == null) {
            cancelPick();
            return;
        }
        // The path is stored before the camera starts so that onActivityResult, or a recreated
        // instance, knows which file to read or delete.
        mCameraPath = photoFile.getAbsolutePath();
        // The authority must match a FileProvider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "app.com.studentsandtutors.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested only when the builder set EXTRA_ALLOW_MULTIPLE; the
        // gallery may still return a single item.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false));
        // A missing gallery app is caught as an exception here, whereas openCamera checks
        // resolveActivity first.
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            cancelPick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture can leave the empty target file behind, so it is deleted before
        // cancelling. Gallery results need no cleanup.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && mCameraPath != null) {
                new File(mCameraPath).delete();
            }
            cancelPick();
            return;
        }

        List<Object> sources = new ArrayList<>();
        // Sources hold a File for the camera or a Uri for the gallery, and saveImage tells them
        // apart by type. A multi-select result is read from ClipData, and getData is used only
        // when ClipData is absent. A null data intent leaves sources empty, and SaveImages then
        // ends in cancelPick.
        if (requestCode == REQUEST_CAMERA) {
            // This relies on mCameraPath having been set in openCamera or restored in onCreate.
            sources.add(new File(mCameraPath));
        } else if (data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    sources.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                sources.add(data.getData());
            }
        }
        // Decoding and writing can be slow, so they run in the background; the task finishes the
        // activity when it is done.
        new SaveImages().execute(sources.toArray());
    }

    /**
     * The single exit for every failed or abandoned pick.
     */
    private void cancelPick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The folder images are saved in: the builder's directory, or the default one.
     */
    private File getTargetDirectory() {
        // A directory from the builder takes priority; saveImage creates it if it is missing.
        String directory = getIntent().getStringExtra(EXTRA_DIRECTORY);
        if (directory != null) {
            return new File(directory);
        }
        // getExternalFilesDir returns null when external storage is unavailable. The internal
        // files folder is then used, as FileUtils.makeMediaFile also does.
        File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            pictures = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return new File(pictures, "ImagePicker");
    }

    /**
     * Scales, compresses and saves one image; a camera file is deleted once read. Returns the saved
     * path, or null when the source is not a readable image.
     */
    private String saveImage(Object source, int index) throws IOException {
        // Every source ends up as a local file because ImageUtils decodes and reads EXIF from a
        // path. A gallery URI is therefore first copied into a temp file in the cache folder.
        File input;
        if (source instanceof File) {
            input = (File) source;
        } else {
            input = File.createTempFile("pick", null, getCacheDir());
            try (InputStream in = getContentResolver().openInputStream((Uri) source);
                 OutputStream out = new FileOutputStream(input)) {
                // openInputStream may return null; the IOException thrown here reaches SaveImages,
                // which logs the source and skips it.
                if (in == null) {
                    throw new IOException("No stream for " + source);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }

        // Both extras must be present, because level.getQuality() and extension.getValue() are
        // called on them directly.
        ImagePicker.ComperesLevel level = (ImagePicker.ComperesLevel) getIntent().getSerializableExtra(EXTRA_COMPRESS_LEVEL);
        ImagePicker.Extension extension = (ImagePicker.Extension) getIntent().getSerializableExtra(EXTRA_EXTENSION);
        try {
            // A width or height extra of 0, which is the default when the extra is absent, keeps
            // the full size. A null bitmap means the file is not an image: the source is skipped,
            // not counted as an error.
            Bitmap bitmap = ImageUtils.scaleDownImage(input.getAbsolutePath(),
                    getIntent().getIntExtra(EXTRA_WIDTH, 0), getIntent().getIntExtra(EXTRA_HEIGHT, 0));
            if (bitmap == null) {
                return null;
            }
            File directory = getTargetDirectory();
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            // The timestamp plus the index keeps names unique even when a whole batch is saved
            // within one millisecond. For example, the third source becomes IMG_<millis>_2
            // followed by the extension's value.
            File output = new File(directory, "IMG_" + System.currentTimeMillis() + "_" + index + extension.getValue());
            try (OutputStream out = new FileOutputStream(output)) {
                // Any extension other than PNG is written as JPEG; PNG encoding is lossless and
                // ignores the quality value.
                bitmap.compress(extension == ImagePicker.Extension.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        level.getQuality(), out);
            } finally {
                // The bitmap is recycled even when writing fails, so a large decode does not
                // linger in memory.
                bitmap.recycle();
            }
            return output.getAbsolutePath();
        } finally {
            // The input is always deleted. For a gallery source that is the temp copy; for the
            // camera it is the camera's own file, so only the processed copy remains.
            input.delete();
        }
    }

    /**
     * The inner task holds the activity until it completes, and lint's leak warning for that is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImages extends AsyncTask<Object, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Object... sources) {
            ArrayList<String> paths = new ArrayList<>();
            // i is passed on so saveImage can use it in the file name. A failing image is logged
            // and skipped, so the result can hold fewer paths than there were sources.
            for (int i = 0; i < sources.length; i++) {
                try {
                    String path = saveImage(sources[i], i);
                    if (path != null) {
                        paths.add(path);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Image not saved: " + sources[i], e);
                }
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            if (getIntent().getBooleanExtra(EXTRA_DEBUG, false)) {
                Log.d(TAG, "Saved images: " + paths);
            }
            // When nothing was saved, including when the source list was empty, the pick counts as
            // cancelled.
            if (paths.isEmpty()) {
                cancelPick();
                return;
            }
            Intent result = new Intent();
            // ArrayList is Serializable, so the paths travel as a serializable extra.
            result.putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
