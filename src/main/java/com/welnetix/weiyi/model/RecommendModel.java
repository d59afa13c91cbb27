/*
 * Holds one recommendation entry. setImgJArray keeps the raw JSON array string and parses each of
 * its elements into an ImageModel that is appended to images.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendModel {
	public String uid;
	public String uname;
	public String desc;
	public String content;
	public String title;
	/*正常状态*/
	public String status;
	public long time;
	public String desc_pic;
	public String rid;
	public ArrayList<ImageModel> images = new ArrayList<ImageModel>();

	private String imgJArray;

	/**
	 * Appends to images without clearing it first, so each call adds to whatever earlier calls
	 * left; if the string is not a valid array, the outer catch leaves images unchanged.
	 */
	public void setImgJArray(String imgJArray) {
		this.imgJArray = imgJArray;
		try {
			JSONArray jArray = new JSONArray(imgJArray);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jobj = jArray.getJSONObject(i);
				ImageModel item = new ImageModel();
				// A missing key is caught for each element separately: for {"thumb_path":"a"},
				// thumb becomes "a", bigUrl stays null, and the item is still added.
				try {
					item.thumb = jobj.getString("thumb_path");
					item.bigUrl = jobj.getString("path");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				images.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the string exactly as passed in, even when parsing it failed.
	 */
	public String getImgJArray() {
		return imgJArray;
	}
}
