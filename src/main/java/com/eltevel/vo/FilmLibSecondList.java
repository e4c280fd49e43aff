/*
 * Second-level library list: each entry carries type, mysql_id, name, tag type, sort, parent tag
 * id and its tag strings.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class FilmLibSecondList {
	public String status;
	public ArrayList<Data> data;
    public class Data {
        public int type;
        public int mysql_id;
        public String name;
        public String tag_type;
        public String sort;
        public String first_tagid;
        public ArrayList<String> tags;
    }
}
