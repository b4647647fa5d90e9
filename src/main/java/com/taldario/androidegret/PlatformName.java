package com.taldario.androidegret;

public class PlatformName {
    /**
     * UC
     */
    public static final String CHANNEL_UC = "uc";
    
    /**
     * test the channel is "aiyouxiDjj"
     */
    public static final boolean testChannel (String channel) {
	return channel != null &&
		channel.equals("aiyouxiDjj");
    }

}
