/*
 * Mutable event that RadioPlayer posts on EventBus at each state change. It holds the radio id, or
 * 0 when there is no current radio, and the new state.
 */
package com.galtetro.lite.player;

public class RadioStatus {
	
	private long mAudioId;
	private PlayerState mState;
	
	
	public RadioStatus(long radioId, PlayerState state) {
		super();
		mAudioId = radioId;
		mState = state;
	}	
	
	public long getAudioId() {
		return mAudioId;
	}
	public void setAudioId(long audioId) {
		this.mAudioId = audioId;
	}
	public PlayerState getState() {
		return mState;
	}
	public void setState(PlayerState state) {
		this.mState = state;
	}
	
}
