/*
 * Carries PersonInfo entries in a list that starts empty, plus int counters, a status and an info
 * string.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;

public class LuckListResult {
	public ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
	public int lost;
	public int count;
	public int status;
	public int isFree;
	public String info;
}
