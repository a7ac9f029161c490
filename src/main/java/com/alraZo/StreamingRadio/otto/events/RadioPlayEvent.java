package com.alraZo.StreamingRadio.otto.events;

/**
 * Posted on the bus; unset fields stay null or 0, so status-only events carry no position or
 * duration.
 */
public class RadioPlayEvent {
    private String playbackState;
    private long CurrentPosition;

    private long totalDuration;

    public void setCurrentPosition(long CurrentPosition){
        this.CurrentPosition = CurrentPosition;
    }

    public long getCurrentPosition(){
        return CurrentPosition;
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
