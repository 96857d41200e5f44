/* Stand-in for the Gensee SDK, which is not available here: a task result callback. */
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ret, int code, String msg);
}
