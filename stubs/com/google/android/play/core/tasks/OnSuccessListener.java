// Stand-in for Play Core's OnSuccessListener: called with the result of a successful Task.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
