/*
 * Keeps one shared playlist description in a lazily created singleton whose public fields callers
 * read and fill. getInstance must run before initM3u8 or isSameDiscontinuity, since both use the
 * instance directly. initM3u8 calls destoryM3u8 to empty the lists and reset scalars, then pulls
 * vid, type, keyframe and ts out of the URL with findParam. isSameDiscontinuity then tells whether
 * two segment numbers share a span of discontinuityList.
 */
package com.youku.m3u8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

public class M3u8 {
	private static M3u8 m3u8 = null;
	
	//以下为外部访问接口
	public String url = null;
	public String vid = null;
	public String type = null;
	public String keyframe = null;
	public String ts=null;

	public ArrayList<Ts> tsList = new ArrayList<Ts>();
	public float totalDuration = 0;			//包括广告的总时长
	public float realTotalDuration =0;		//去广告后的真实时长
	public LinkedHashSet<String> server = new LinkedHashSet<String>();
	public boolean isEndList = false;
	public boolean isValidateM3u8 = true;	//是否为合法m3u8
	public int targetDuration = 0;
	public boolean isExtM3U8 = false;
	public int version = 0;
	public String comment = null;
	public ArrayList<Integer> discontinuityList = null;
	
	/**
	 * Runs initM3u8 on two sample URLs, one of each parsed shape, printing each first.
	 */
	public static void main(String[] args){
		System.out.println("aaaa====aaaa");
		m3u8 = M3u8.getInstance();
		String u = "http://v.youku.com/player/getRealM3U8/vid/XNjUwMDMxMDYw/type/mp4/ts/1387426474/useKeyframe/0/video.m3u8";
		System.out.println(u);
		M3u8.initM3u8(u);
		u = "http://pl.youku.com/playlist/m3u8?ts=1386353115&keyframe=0&vid=XNjQzMDMxMjM2&type=hd2";
		System.out.println(u);
		M3u8.initM3u8(u);
	}
	
	private M3u8() {

	}
	
	public static synchronized M3u8 getInstance() {

		if (m3u8 == null) {
			m3u8 = new M3u8();
		}
		return m3u8;
	}
	
	/**
	 * Does nothing if no instance exists. Each segment's inner list is cleared and its slot nulled
	 * before the list is emptied; the server set keeps its object but is emptied.
	 */
	public static synchronized void destoryM3u8() {
		if (m3u8 != null) {
			if (m3u8.tsList != null) {
				// 释放ts
				for (int i = 0; i < m3u8.tsList.size(); i++) {
					if (m3u8.tsList.get(i).list != null) {
						m3u8.tsList.get(i).list.clear();
						m3u8.tsList.get(i).list = null;
					}
					m3u8.tsList.set(i, null);
				}
				m3u8.tsList.clear();
			} else {
				m3u8.tsList = new ArrayList<Ts>();
			}
			
			if (m3u8.discontinuityList != null) {
				m3u8.discontinuityList.clear();
				m3u8.discontinuityList = null;
			}

			if (m3u8.server != null) {
				m3u8.server.clear();
			} else {
				m3u8.server = new LinkedHashSet<String>();
			}

			m3u8.vid = null;
			m3u8.type = null;
			m3u8.url = null;
			m3u8.keyframe = null;
			m3u8.totalDuration = 0;
			m3u8.realTotalDuration = 0;
			m3u8.isEndList = false;
			m3u8.isValidateM3u8 = true;
			m3u8.isExtM3U8 = false;
			m3u8.version = 0;
			m3u8.targetDuration = 0;
			m3u8.comment = null;
		}
	}
	
	public static synchronized void initM3u8(String url){
		destoryM3u8();

		m3u8.url = url;
		m3u8.keyframe = "0";
		m3u8.type = "mp4";
		m3u8.totalDuration = 0;
		m3u8.realTotalDuration = 0;
		m3u8.isEndList = false;
		m3u8.isValidateM3u8 = true;
		m3u8.isExtM3U8 = false;
		m3u8.version = 0;
		m3u8.targetDuration = 0;
		m3u8.comment = null;
		m3u8.discontinuityList = null;
		
		// The first shape carries values as /name/value/, the second as name=value&; a URL
		// matching neither leaves vid null, type "mp4" and keyframe "0".
		if(url.indexOf("v.youku.com") != -1){
			m3u8.vid = findParam(url, "/vid/", "/");
			m3u8.type = findParam(url, "/type/", "/");
			m3u8.keyframe = findParam(url, "/useKeyframe/", "/");
			m3u8.ts = findParam(url, "/ts/", "/");
		}else if(url.indexOf("pl.youku.com") != -1){
			m3u8.vid = findParam(url, "vid=", "&");
			m3u8.type = findParam(url, "type=", "&");
			m3u8.keyframe = findParam(url, "keyframe=", "&");
			m3u8.ts = findParam(url, "ts=", "&");
		}
		
		// Afterwards keyframe is always "0" or "1"; a missing value or "2" becomes "0".
		if(m3u8.keyframe == null || (!m3u8.keyframe.equals("1") && !m3u8.keyframe.equals("0"))){
			m3u8.keyframe = "0";
		}
	}
	
	/**
	 * Returns the text after the first occurrence of param up to the next split, or to the end if
	 * none follows: "...&type=hd2" with "type=" and "&" gives "hd2". A missing param, or an
	 * exception such as from a null url, yields null.
	 */
	public static synchronized String findParam(String url, String param, String split){
		String result = null;
		try{
			String tempUrl = url;
			int index = tempUrl.indexOf(param);
			if(index != -1){
				tempUrl = tempUrl.substring(index+param.length());
				index = tempUrl.indexOf(split);
				if(index != -1){
					result = tempUrl.substring(0,index);
				}else{
					result = tempUrl;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same search with no terminator: everything after the first param.
	 */
	public static synchronized String findParam(String url, String param){
		String result = null;
		try{
			String tempUrl = url;
			int index = tempUrl.indexOf(param);
			if(index != -1){
				tempUrl = tempUrl.substring(index+param.length());
				result = tempUrl;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Needs discontinuityList sorted ascending; a listed number opens a new span. With [10, 20],
	 * 15 and 10 give insertion point 1 and index 0, and 1 == 0 + 1, so true; 15 and 20 give 1
	 * against 1, so false. A null or empty list makes every pair true.
	 */
	public static boolean isSameDiscontinuity(int segno1, int segno2){
		boolean isSameDiscontinuity = true;
		if(m3u8.discontinuityList != null && m3u8.discontinuityList.size() != 0){
			Object[] discontinuityList = m3u8.discontinuityList.toArray();
			int index1 =  Arrays.binarySearch(discontinuityList, segno1);
			int index2 =  Arrays.binarySearch(discontinuityList, segno2);
			if(index1 < 0 && index2 >= 0){
				index1 = -(index1+1);
				if(index1 != index2 + 1){
					isSameDiscontinuity = false;
				}
			}else if(index2 < 0 && index1 >= 0){
				index2 = -(index2+1);
				if(index2 != index1 + 1){
					isSameDiscontinuity = false;
				}
			}else if(index1 != index2){
				isSameDiscontinuity = false;
			}
		}
		return isSameDiscontinuity;
	}
}
