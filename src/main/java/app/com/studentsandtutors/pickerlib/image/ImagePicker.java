/*
 * Fluent front end for ImagePickerActivity: Builder collects the mode, compression, folder, file
 * type, size limit, multi-select and debug options, and build() hands them to the private
 * constructor. That constructor packs each option as an intent extra and calls
 * startActivityForResult at once, so build() is the call that opens the picker, and the returned
 * ImagePicker keeps nothing. The enums travel as Serializable extras, so the activity gets back
 * the same enum values.
 */
package app.com.studentsandtutors.pickerlib.image;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks images from the camera or the gallery through ImagePickerActivity. The caller's
 * onActivityResult gets IMAGE_PICKER_REQUEST_CODE with the saved file paths as an ArrayList of
 * strings under EXTRA_IMAGE_PATH.
 */
public class ImagePicker {

    /**
     * The caller's onActivityResult compares its request code with this value to tell picker
     * results apart from any others.
     */
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode {
        CAMERA, GALLERY, CAMERA_AND_GALLERY
    }

    /**
     * JPEG quality each level saves with; PNG is lossless and ignores it.
     */
    public enum ComperesLevel {
        /**
         * Lower numbers give smaller, lossier JPEG files; NONE keeps the top quality of 100.
         */
        HARD(40), MEDIUM(60), SOFT(80), NONE(100);

        private final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }

        public int getQuality() {
            return quality;
        }
    }

    /**
     * DEFAULT is the "ImagePicker" folder in the app's Pictures folder.
     */
    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        /**
         * value is the dot-prefixed file suffix, ".png" or ".jpg".
         */
        PNG(".png"), JPG(".jpg");

        private final String value;

        Extension(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private ImagePicker(Builder builder) {
        Intent intent = new Intent(builder.activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MODE, builder.mode);
        intent.putExtra(ImagePickerActivity.EXTRA_COMPRESS_LEVEL, builder.compressLevel);
        intent.putExtra(ImagePickerActivity.EXTRA_DIRECTORY, builder.directory);
        intent.putExtra(ImagePickerActivity.EXTRA_EXTENSION, builder.extension);
        intent.putExtra(ImagePickerActivity.EXTRA_WIDTH, builder.width);
        intent.putExtra(ImagePickerActivity.EXTRA_HEIGHT, builder.height);
        intent.putExtra(ImagePickerActivity.EXTRA_ALLOW_MULTIPLE, builder.allowMultiple);
        intent.putExtra(ImagePickerActivity.EXTRA_DEBUG, builder.debug);
        // The result goes to the onActivityResult of the activity given to the Builder.
        builder.activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
    }

    public static class Builder implements ImagePickerBuilderBase {

        private final Activity activity;
        /**
         * Defaults: both sources, no compression (quality 100), JPEG output, a size of 0 x 0 that
         * keeps images as they are, a single image and debug off.
         */
        private Mode mode = Mode.CAMERA_AND_GALLERY;
        private ComperesLevel compressLevel = ComperesLevel.NONE;
        /**
         * Null means Directory.DEFAULT.
         */
        private String directory;
        private Extension extension = Extension.JPG;
        private int width;
        private int height;
        private boolean allowMultiple;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Builder directory(String str) {
            // A custom folder name; a later directory(Directory) call resets it to the default,
            // and whichever call comes last wins.
            directory = str;
            return this;
        }

        @Override
        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        @Override
        public Builder directory(Directory directory) {
            // Always sets null, because DEFAULT is the only Directory value and null stands for
            // it.
            this.directory = null;
            return this;
        }

        @Override
        public Builder allowMultipleImages(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        @Override
        public Builder enableDebuggingMode(boolean enable) {
            debug = enable;
            return this;
        }

        /**
         * Saved images fit within width x height; 0 keeps their size.
         */
        @Override
        public Builder scale(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        @Override
        public Builder compressLevel(ComperesLevel comperesLevel) {
            compressLevel = comperesLevel;
            return this;
        }

        /**
         * Opens the picker.
         */
        @Override
        public ImagePicker build() {
            // The constructor launches the activity, so each call to build opens another picker.
            return new ImagePicker(this);
        }
    }
}
