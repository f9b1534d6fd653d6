/*
 * Turns a JSON recognition response into a list of sentences, each with up to five candidate
 * strings, and keeps each candidate's confidence internally. parse returns the instance so getters
 * can be chained.
 */
package com.evrovan.speech.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
	private String message;
	private int counts[];
	private double confidences[][];
	int maxResults;
	private int status;
	private int amount;
	private List<List<String> > results = new ArrayList<List<String> >();
	
	/**
	 * maxResults fixes the array sizes, so each parse reads at most that many sentences.
	 */
	public ResultParser(int maxResults) {
		counts = new int[maxResults];
		confidences = new double[maxResults][5];
		this.maxResults = maxResults;
		reset();
	}

	/**
	 * Repeated calls on one instance append to the same list until reset() clears it.
	 */
	public ResultParser parse(String result) throws JSONException {
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject(result);
		
		status = json.getInt("status");	
		message = json.getString("message");	
		amount = json.getInt("amount");
		
		// Content is read only when status is above 1 and amount is positive; otherwise only
		// status, message and amount change. For example, amount 4 with maxResults 3 and a content
		// array of length 2 ends with amount 2.
		if (status > 1 && amount > 0) {
			JSONArray all = json.getJSONArray("content");
			if (amount > maxResults) {
				amount = maxResults;
			}
			amount = Math.min(amount, all.length());
			try {
				// Checks whether content holds objects. If the first item is a plain string, this
				// throws and the catch treats content as one sentence of up to five candidates,
				// with amount set to 1.
				all.getJSONObject(0);
				for (int i = 0; i < amount; i ++) {
					List<String> tmp = new ArrayList<String>();
					counts[i] = all.getJSONObject(i).getInt("num");
					if (counts[i] > 5) 
						counts[i] = 5;
					// Each count is capped at 5, the width of a confidence row, and at the length
					// of res.
					counts[i] = Math.min(counts[i], all.getJSONObject(i).getJSONArray("res").length());
					sb.append("\r\n" + i + " num:" + counts[i]);
					for (int j = 0; j < counts[i]; j ++) {			
						tmp.add(all.getJSONObject(i).getJSONArray("res").getString(j));
	            		confidences[i][j] = all.getJSONObject(i).getJSONArray("con").getDouble(j);
	            		sb.append("\r\n" + i + " " + j + " ==== res:" + all.getJSONObject(i).getJSONArray("res").getString(j) 
	            				+ "con:" + confidences[i][j]);
					}
					results.add(tmp);
				}				
			} catch (JSONException e) {
				List<String> tmp = new ArrayList<String>();
				int maxLen = all.length();
				if (all.length() > 5) {
					maxLen = 5;
				}
				for (int j = 0; j < maxLen; j ++) {
					tmp.add(all.getString(j));
					sb.append("\r\n" + j + " ==== " + all.getString(j));
				}
				results.add(tmp);
				amount = 1;
				counts[0] = maxLen;
			}
		}
		
		return this;
	}

	public void reset() {
		// -65 marks that nothing has been parsed since the last reset.
		status = -65;
		message = "";
		amount = 0;
		results.clear();
	}

	public int getStatus() {
		return status;
	}

	public int getAmount() {
		return amount;
	}

	public List<List<String> > getResults() {
		return results;
	}

}
