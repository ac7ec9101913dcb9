/*
 * Callback that receives a finished task's list of string results.
 */
package com.midedor.interfaces;

import java.util.ArrayList;

public interface OnTaskCompleted{
    void onTaskCompleted(ArrayList<String> result);
}
