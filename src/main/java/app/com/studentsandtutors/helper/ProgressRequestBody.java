/*
 * Streams a file into an OkHttp request body in 2048-byte chunks and posts progress to the
 * listener through a Handler on the main looper, since writeTo runs on OkHttp's own thread. Each
 * percentage is posted once, when it changes, followed by onFinish after the last chunk, or by
 * onError when reading or writing throws. Every call to writeTo reads the file from the start and
 * repeats the callbacks from the beginning.
 */
package app.com.studentsandtutors.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file body that reports its upload percentage, then onFinish, on the main thread; a failed read
 * or write reports onError.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    private static final int BUFFER_SIZE = 2048;

    private final File mFile;
    private final MediaType mContentType;
    private final UploadCallbacks mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        mFile = file;
        // MediaType.parse gives null for a string it cannot read, and contentType then reports no
        // type.
        mContentType = MediaType.parse(contentType);
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        // Must equal the number of bytes writeTo sends, so the file has to stay unchanged during
        // the upload.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = mFile.length();
        long uploaded = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            int lastPercentage = -1;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Integer division rounds down: for a 10000-byte file the first chunk gives 100 *
                // 2048 / 10000 = 20. An empty file never enters the loop, so it gets only
                // onFinish.
                final int percentage = total > 0 ? (int) (100 * uploaded / total) : 100;
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgressUpdate(percentage);
                        }
                    });
                }
            }
        } catch (IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            // Rethrowing makes OkHttp fail the call too, besides the listener seeing onError.
            throw e;
        }
        // onFinish means every byte was handed to the sink, not that the server has replied.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }
}
