// Stand-in for Google Play services' com.google.android.gms.tasks.Task: Play services is not on a
// Robolectric device, so its tasks never complete. This one is complete when it is made.
package com.google.android.gms.tasks;

/** The result of work that is already done; success listeners get it at once. */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
