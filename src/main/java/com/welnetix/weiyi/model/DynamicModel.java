/*
 * Extends ArticleModel with a package-private comments list that starts empty.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;
import java.util.List;

public class DynamicModel extends ArticleModel {
	List<CommentsModel> comments = new ArrayList<CommentsModel>();
}
