// Stand-in for Play Core's completion listener (1.x), called by the stand-in tasks on the main
// looper.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
