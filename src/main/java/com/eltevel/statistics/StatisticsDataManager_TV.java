/*
 * Keeps a queue of view-count URLs in the app-private file vv_url, one per line: write appends an
 * entry, and read returns every entry and then deletes the file, so each stored URL is handed out
 * once.
 */
package com.eltevel.statistics;

import android.content.Context;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StatisticsDataManager_TV {
	
	private static final String TAG = "STATISTICSDATAMANAGER";
    private static final String sENTER = "\r\n";
    public final static String DATANAME = "vv_url";
	
	public static boolean write(String data) 
	{
        boolean isWriteSuccess = false;
        FileOutputStream fos;
        try {
            // MODE_APPEND creates the file when missing and keeps earlier entries; the CRLF after
            // each entry is what read splits on, so data containing a line break comes back as
            // several entries.
            fos = Youku.mContext.openFileOutput(DATANAME, Context.MODE_APPEND);
            fos.write(data.getBytes());
            fos.write(sENTER.getBytes());
            fos.close();
            isWriteSuccess = true;
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "StatisticsDataManager#write()", e);
        } catch (IOException e) {
            Logger.e(TAG, "StatisticsDataManager#write()", e);
        } catch (Exception e){
            Logger.e(TAG, "StatisticsDataManager#write()", e);
        }
        // True only when both writes and the close finished; any exception is logged and gives
        // false.
        return isWriteSuccess;
    }
	
	public static ArrayList<String> read()
	{
		ArrayList<String> arrayList = new ArrayList<String>();
        FileInputStream reader = null;
        InputStreamReader inputReader = null;
        BufferedReader bufferReader = null;
        try {
            reader = Youku.mContext.openFileInput(DATANAME);
            inputReader = new InputStreamReader(reader);
            bufferReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                arrayList.add(line);
            }
            bufferReader.close();
            inputReader.close();
            reader.close();

            // Deleted only after every line was read; if reading fails partway, the lines read so
            // far are still returned and the file stays.
            Youku.mContext.deleteFile(DATANAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty result becomes null, covering a missing file, an empty file and a failure
        // before the first line.
        if(arrayList.isEmpty()){
        	arrayList = null;
        }
        return arrayList;
	}
}
