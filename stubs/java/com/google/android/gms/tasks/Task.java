// Stand-in for Play services' Task: an operation that has already succeeded with its result;
// success listeners get the result on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    // This task has already succeeded, so a failure listener is never told.
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
