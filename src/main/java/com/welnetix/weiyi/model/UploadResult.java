/*
 * Pairs an index string with an image id for one upload result.
 */
package com.welnetix.weiyi.model;

public class UploadResult {
	public String index;
	/**图片id*/
	public String imgid;
}
