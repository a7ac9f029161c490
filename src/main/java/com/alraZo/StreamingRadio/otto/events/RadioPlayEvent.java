/*
 * Mutable event object posted on the bus, holding a playback status string, a current position and
 * a total duration. Fields start as null and zero, and RadioUtils sets only the status.
 */
package com.alraZo.StreamingRadio.otto.events;

public class RadioPlayEvent {
    private String playbackState;
    private long currentPosition;

    private long totalDuration;

    public void setCurrentPosition(long currentPosition){
        this.currentPosition = currentPosition;
    }

    public long getCurrentPosition(){
        return currentPosition;
    }

    public void setPlayerStatus(String playbackState){
        this.playbackState = playbackState;
    }
    public String getPlayerStatus(){
        return playbackState;
    }
    public void setTotalDuration(long totalDuration){
        this.totalDuration = totalDuration;
    }
    public long getTotalDuration(){
        return totalDuration;
    }
}
