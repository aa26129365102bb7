// Stand-in for Play Core's success listener (1.x), called by the stand-in tasks on the main looper.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
