// Stand-in for the newspm log/crash SDK's device record (no registry serves it): the fields
// SpmUtils.buildClientInfo sets, public so that fastjson writes them out.
package com.selrodex.newspm.dao;

public class ClientInfom {

	public String appkey;
	public String uid;
	public String appid;
	public String cpu;
	public String screen;
	public String os_name;
	public String os_ver;
	public String device_name;
	public String device_model;
	public String carrier;
	public String country;
	public String sdk_ver;
	public boolean iscrack;
	public String channel;
	public String year_month;
	public String imei;
	public long ts;
	public String dd;

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	public void setOs_ver(String os_ver) {
		this.os_ver = os_ver;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setSdk_ver(String sdk_ver) {
		this.sdk_ver = sdk_ver;
	}

	public void setIscrack(boolean iscrack) {
		this.iscrack = iscrack;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setYear_month(String year_month) {
		this.year_month = year_month;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}
}
