/*
 * Holds the ad-server reply that Gson fills by matching JSON keys to these field names. The keys
 * must match case and underscores exactly, as in ADBERT_APPLY_ID. Absent keys leave fields null,
 * or 0 for code.
 */
package com.zenriza.pwrd.adsdk.bean;

public class ADResponse {
	/**
	 * Server status; initAD acts only on 0.
	 */
	private int code;
	
	private String kuID;
	private String kuKey;
	private String inMobiPropertyId;
	private String ADBERT_APPLY_ID;
	private String ADBERT_GAME_ID;
	
	private String mf_switch;
	
	public String getKuKey() {
		return kuKey;
	}
	public void setKuKey(String kuKey) {
		this.kuKey = kuKey;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getKuID() {
		return kuID;
	}
	public void setKuID(String kuID) {
		this.kuID = kuID;
	}
	public String getInMobiPropertyId() {
		return inMobiPropertyId;
	}
	public void setInMobiPropertyId(String inMobiPropertyId) {
		this.inMobiPropertyId = inMobiPropertyId;
	}
	public String getADBERT_APPLY_ID() {
		return ADBERT_APPLY_ID;
	}
	public void setADBERT_APPLY_ID(String aDBERT_APPLY_ID) {
		ADBERT_APPLY_ID = aDBERT_APPLY_ID;
	}
	public String getADBERT_GAME_ID() {
		return ADBERT_GAME_ID;
	}
	public void setADBERT_GAME_ID(String aDBERT_GAME_ID) {
		ADBERT_GAME_ID = aDBERT_GAME_ID;
	}
	public String getMf_switch() {
		return mf_switch;
	}
	public void setMf_switch(String mf_switch) {
		this.mf_switch = mf_switch;
	}
}
