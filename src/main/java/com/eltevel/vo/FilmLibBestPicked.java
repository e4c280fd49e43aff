/*
 * Curated picks response: each titled section holds items carrying a show name, thumbnail, view
 * count, tid and two stripe texts.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class FilmLibBestPicked {
    public String status;
    public ArrayList<Data> data;

    public class Data {
        public String title;
        public ArrayList<Items> items;

        public class Items {
            public String stripe_bottom;
            public String showname;
            public String show_thumburl;
            public String pv;
            public String tid;
            public String stripe_bottom_right;
        }
    }
}
