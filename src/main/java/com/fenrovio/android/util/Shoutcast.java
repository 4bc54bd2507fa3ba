/*
 * Holds one radio station parsed by Gson from the JSON list. The adapter reads isPlaying to choose
 * the play or pause image.
 */
package com.fenrovio.android.util;

import com.google.gson.annotations.SerializedName;

public class Shoutcast {
    @SerializedName("name")
    public String name;
    @SerializedName("courtesy")
    public String courtesy;
    @SerializedName("stream")
    public String stream;
    @SerializedName("isActive")
    public boolean isActive;
    @SerializedName("imageURL")
    public String imageURL;

    public boolean isPlaying;

}
