// Stand-in for Play Core's task (1.x): the result of a Play Core call. The stand-in services
// answer at once, so their tasks are CompletedTask instances; listeners run on the main looper.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    /** Throws when the task failed. */
    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    /** The listener runs only when the task succeeded. */
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
