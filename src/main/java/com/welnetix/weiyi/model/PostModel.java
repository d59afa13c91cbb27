package com.welnetix.weiyi.model;

import java.util.ArrayList;

public class PostModel {
	
	public String content;
	/**
	 * A plain String, kept separate from the images list below.
	 */
	public String imgs;
	
	/**来源*/
	public String extend;
	
	/**用来装载发送超市的 图片信息*/
	public ArrayList<ImageModel> images = new ArrayList<ImageModel>();
}
