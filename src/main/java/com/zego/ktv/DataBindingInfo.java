/*
 * Empty class with no fields or methods in the ktv package.
 */
package com.zego.ktv;

public class DataBindingInfo {
}
