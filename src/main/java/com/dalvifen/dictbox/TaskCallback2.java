/*
 * Single callback through which a finished ResultTask reports its result; TaskQueue implements it.
 */
package com.dalvifen.dictbox;

interface TaskCallback2 {
    void onTaskFinished(ResultTask task, Object result);
}
