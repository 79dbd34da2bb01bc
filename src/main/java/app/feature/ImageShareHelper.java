/*
 * Shares one stored picture through an ACTION_SEND intent after stamping a watermark on it. share
 * starts an AsyncTask that first shows a progress dialog on the UI thread. In the background it
 * decodes the picture, draws a watermark strip across the bottom and saves a JPEG under
 * CrookCatcher/temp/shared. Finally it builds a FileProvider content URI and starts the share. If
 * saving fails the original file is shared; if decoding fails an error toast is shown. Each
 * instance shares at most one image.
 */
package app.feature;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melterex.crookcatches.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
@SuppressLint("StaticFieldLeak")
public class ImageShareHelper {

    private Context context;
    private String imagePath;
    private ProgressDialog progressDialog;
    /**
     * Set by the first share, so later calls on this instance only log.
     */
    private boolean shareStarted = false;

    public ImageShareHelper(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    private void showProgress(String message) {
        // The back key can cancel the dialog, but touches outside it cannot.
        progressDialog = ProgressDialog.show(context, null, message, true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private String saveWatermarkedImage(Bitmap bitmap) {

        // Create the directory if it doesn't already exist
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CrookCatcher/temp/shared");
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }

        FileOutputStream fileOutputStream = null;

        // Create a new file (override if exists)
        try {
            File picFile = new File(imagePath);
            Date lastModifiedDate = new Date(picFile.lastModified());

            // The copy is named after the source file's last-modified date, so sharing the same
            // picture again overwrites the earlier copy.
            File file = new File(directory, lastModifiedDate.toString() + ".jpeg");
            fileOutputStream = new FileOutputStream(file);

            // Quality 80 of 100 gives up some detail for a smaller file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Return the path of the file
            return file.getCanonicalPath();
        } catch (FileNotFoundException e) {
            // Here the stream was never opened, so there is nothing to close.
            Log.v("ImageShareHelper", "FileNotFoundException when saving watermarked image");
        } catch (IOException e) {
            Log.v("ImageShareHelper", "iOException when saving watermarked image");
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }

        // Null tells the caller to fall back to the original image.
        return null;
    }

    private Bitmap addWatermark(Bitmap original) {
        int w = original.getWidth();
        int h = original.getHeight();

        // A new bitmap with the same size and config as the source receives the copy and the
        // watermark.
        Bitmap result = Bitmap.createBitmap(w, h, original.getConfig());

        // Load a watermark overlay
        Bitmap watermarkBmp = BitmapFactory.decodeResource(context.getResources(), R.raw.photo_watermark);

        // Watermark spans the full width, its height is a sixth of the width
        int watermarkHeight = w / 6;

        // The overlay is stretched to the full width regardless of its own aspect ratio.
        watermarkBmp = Bitmap.createScaledBitmap(watermarkBmp, w, watermarkHeight, false);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);

        Paint paint = new Paint();
        // E.g. a 1200 px wide picture gets a 1200 x 200 strip drawn from y = h - 200, so it sits
        // on the bottom edge.
        canvas.drawBitmap(watermarkBmp, 0, h - watermarkBmp.getHeight(), paint);

        return result;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so that a second call does nothing.
            progressDialog = null;
        }
    }

    public void share() {

        if (context == null) {
            Log.e("ImageShareHelper", "Context is null, share cancelled");
            return;
        }

        if (imagePath == null) {
            Log.e("ImageShareHelper", "ImagePath is null, share cancelled");
            return;
        }

        // Don't allow the ImageShareHelper to share more than one image
        // Create and use another instance of the ImageShareHelper if want to share several images
        if (!shareStarted) {
            // The flag is set on the UI thread right after execute, so a second call during the
            // task is already refused.
            new ShareImageTask().execute();
            shareStarted = true;
        } else
            Log.v("ImageShareHelper", "ImageShareHelper can only handle one image per instance");
    }

    private class ShareImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for large photos;
            // transparency is dropped.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // A picture that can't be decoded can't be shared
            if (bitmap == null)
                return null;

            // Add watermark
            bitmap = addWatermark(bitmap);

            // Save file...
            String savedFilePath = saveWatermarkedImage(bitmap);

            // savedFilePath can be null when out of space

            if (savedFilePath == null)
                savedFilePath = imagePath; // use original image

            return savedFilePath;
        }

        @Override
        protected void onPostExecute(String pathToImage) {
            super.onPostExecute(pathToImage);

            if (context == null)
                return; // unable to share

            // Null only when the source picture could not be decoded.
            if (pathToImage == null) {
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                dismissProgress();
            } else {
                //Share the image
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without its own storage permission.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The authority must match a FileProvider declared by the app, and the file must
                // lie inside its configured roots, or getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(context, "com.melterex.fileprovides", new File(pathToImage));

                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                context.startActivity(shareIntent);

                dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (context == null)
                return; // unable to show progress

            // Runs on the UI thread before the background work begins.
            showProgress(context.getString(R.string.preparingImage));

        }
    }
}
