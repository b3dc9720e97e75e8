// Stand-in for Google Play services Tasks (not served by our registries): success callback.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
