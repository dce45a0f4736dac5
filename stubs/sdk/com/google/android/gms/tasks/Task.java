package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task (used by the Firebase and Play Core stand-ins): a
 * result that completes once, on the main looper, and then tells its listeners.
 */
public class Task<T> {
    private boolean complete;
    private boolean successful;
    private T result;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    /** Completes the task on the main looper. */
    public void complete(boolean success, T value, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            complete = true;
            successful = success;
            result = value;
            for (OnCompleteListener<T> l : new ArrayList<>(listeners)) {
                l.onComplete(this);
            }
            listeners.clear();
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
    }

    public boolean isSuccessful() {
        return complete && successful;
    }

    public T getResult() {
        return result;
    }
}
