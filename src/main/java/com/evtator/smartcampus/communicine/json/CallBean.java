/*
 * Holds the parameters of one call as public fields, with a setter that reduces a codec string to
 * "opus" or "aaclc", defaulting to "aaclc".
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CallBean implements Serializable{
	public String url;
	public String appUid;
	public String roomId;
	public boolean isVideo;
	public String audioCodec = "aaclc";
	public String protoVersion;
	public String meetingId;
	public String meetingName;
	public boolean isAgora;
	public String agoraAccessToken;
	public String agoraAppId;
	public String name;
	public int code = 0;

	/**
	 * The input is lower-cased first, and null, empty or any single unknown value yields "aaclc".
	 * In a comma list such as "AACLC,Opus" the first exact match wins, giving "aaclc"; if no entry
	 * matches, the current value is kept.
	 */
	public void setAudioCodec(String audioCodecValue){
		if(audioCodecValue != null){
			String audioCodecs = audioCodecValue.toLowerCase();
			if(audioCodecs.isEmpty()){
				
				audioCodec = "aaclc";
			}else if(audioCodecs.contains(",")){
				// take the first supported codec from the list
				String[] splitCodecs = audioCodecs.split(",");
				for(int i = 0; i < splitCodecs.length; ++i){
					if(splitCodecs[i].equals("opus") || splitCodecs[i].equals("aaclc")){
						audioCodec = splitCodecs[i];
						return;
					}
					
				}	
			}else{
				if(audioCodecs.equals("opus")){
					audioCodec = "opus";
				}else if(audioCodecs.equals("aaclc")){
					audioCodec = "aaclc";
				}else{
					audioCodec = "aaclc";
				}
			}
		}else{
			
			audioCodec = "aaclc";
		}
		
		
	}
	
}
