/*
 * Describes one image by server id, thumbnail and large URLs, a local file path and an int source
 * flag.
 */
package com.welnetix.weiyi.model;

public class ImageModel {
	
	public String pid;
	
	
	
	/**大小图*/
	public String thumb;
	public String bigUrl;

	/**本地图片的地址，非服务器图片的地址*/
	public String localPath;
	
	/**添加相册时，分为两种来源，一个是数字指定的，一个是默认的，默认的图片像素被压缩了*/
	public int res;
}
