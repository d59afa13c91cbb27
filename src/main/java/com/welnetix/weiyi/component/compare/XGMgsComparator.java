/*
 * Sorts XGMsgModel newest first by date; equal dates compare as 0, so a stable sort keeps their
 * input order.
 */
package com.welnetix.weiyi.component.compare;

import com.welnetix.weiyi.model.XGMsgModel;

import java.util.Comparator;

public class XGMgsComparator implements Comparator<XGMsgModel> {
	
	@Override
	public int compare(XGMsgModel lhs, XGMsgModel rhs) {
		if(lhs.date > rhs.date) {
			return -1;
		}
		else if(lhs.date < rhs.date) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
