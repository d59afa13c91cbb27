/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.*), which can't be had here:
 * a parameter type of the receiver's callbacks.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
