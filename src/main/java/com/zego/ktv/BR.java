/*
 * Data binding ids for variable names: _all is 0 and eventHandler is 1.
 */
package com.zego.ktv;

public class BR {
  public static final int _all = 0;
  public static final int eventHandler = 1;
}
