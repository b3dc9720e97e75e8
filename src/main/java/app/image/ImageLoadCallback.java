/*
 * Result of an image load: a non-null bitmap, or a failure without details.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public interface ImageLoadCallback {

    void onLoaded(@NonNull Bitmap bitmap);

    void onFailed();
}
