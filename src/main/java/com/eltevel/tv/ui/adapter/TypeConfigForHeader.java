/*
 * Numbers header layouts: big horizontal 0, vertical 1, small horizontal 2.
 */
package com.eltevel.tv.ui.adapter;

public class TypeConfigForHeader {
    public static int TYPE_HORIZON_BIG = 0;
    public static int TYPE_VERTICAL  = 1;
    public static int TYPE_HORIZON_SMALL = 2;
}
