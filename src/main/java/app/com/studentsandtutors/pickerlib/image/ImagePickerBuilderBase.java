/*
 * Fluent setup for the image picker. Each setter returns ImagePicker.Builder so calls chain, and
 * build produces the configured ImagePicker.
 */
package app.com.studentsandtutors.pickerlib.image;

public interface ImagePickerBuilderBase {
    ImagePicker.Builder directory(String str);

    ImagePicker.Builder mode(ImagePicker.Mode mode);

    ImagePicker.Builder extension(ImagePicker.Extension extension);

    /**
     * Overload of directory that takes an ImagePicker.Directory constant instead of a string path.
     */
    ImagePicker.Builder directory(ImagePicker.Directory directory);

    ImagePicker.Builder allowMultipleImages(boolean allowMultiple);

    ImagePicker.Builder enableDebuggingMode(boolean enable);

    ImagePicker.Builder scale(int width, int height);

    ImagePicker.Builder compressLevel(ImagePicker.ComperesLevel comperesLevel);

    ImagePicker build();
}
