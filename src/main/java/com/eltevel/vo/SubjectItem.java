/*
 * Subject list holding only results, with no status field, unlike the other responses here.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SubjectItem {
	
	public ArrayList<Subject> results;
	
	public class Subject {
		public String  title;
		public String  reputation;
		public String  category;
		public String  showid;
		public String  videoid;
		public String  releasedate;
		public String  show_vthumburl;
		public ArrayList<String> area;
	}
	
}
