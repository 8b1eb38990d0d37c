// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnSuccessListener), not rebuilt:
// told the result of a Task that succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
