/*
 * Numbers the row kinds head, horizontal body and vertical body as 0 to 2.
 */
package com.eltevel.tv.ui.adapter;

public class TypeConfig {
    public static int TYPE_HEAD                 = 0;
    public static int TYPE_BODY_HORIZONTAL      = 1;
    public static int TYPE_BODY_VERTICAL        = 2;
}
