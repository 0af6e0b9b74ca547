/*
 * Mutable event carrying an audio id, a player state and a buffer percentage. TrackPlayer posts it
 * on EventBus with the BUFFERING state while a stream buffers.
 */
package com.galtetro.lite.player;

public class PlayerStatus {
	
	private long mAudioId;
	private PlayerState mState;
	private int mBufferPercent;
	
	/**
	 * The buffer percentage defaults to 0.
	 */
	public PlayerStatus(long audioId, PlayerState state) {
		this(audioId, state, 0);
	}
	
	
	public PlayerStatus(long audioId, PlayerState state, int bufferPercent) {
		super();
		mAudioId = audioId;
		mState = state;
		mBufferPercent = bufferPercent;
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
	public int getBufferPercent() {
		return mBufferPercent;
	}
	public void setBufferPercent(int bufferPercent) {
		this.mBufferPercent = bufferPercent;
	}
	
	
}
