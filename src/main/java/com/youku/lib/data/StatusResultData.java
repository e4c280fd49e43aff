/*
 * Plain holder pairing a boolean result with a status string.
 */
package com.youku.lib.data;

public class StatusResultData
{
    public boolean result;
    public String status;

}
