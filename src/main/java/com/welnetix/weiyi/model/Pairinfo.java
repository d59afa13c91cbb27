/*
 * Links two PersonInfo objects, each created up front so neither starts null.
 */
package com.welnetix.weiyi.model;

public class Pairinfo {
	
	public PersonInfo srource = new PersonInfo();
	public PersonInfo target = new PersonInfo();
	public int  status;
	public String pairid;
	
	public String comment;

}
