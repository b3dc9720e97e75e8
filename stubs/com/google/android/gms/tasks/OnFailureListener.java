// Stand-in for Google Play services Tasks (not served by our registries): failure callback.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
