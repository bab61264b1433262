/*
 * Callback receiving an SQL string and its condition arguments on commit.
 */
package com.dranoro.rrdict.interf;

public interface CleanWordbookCallback {
    public void onCommit(String sql, String[] conditionArgs);
}
