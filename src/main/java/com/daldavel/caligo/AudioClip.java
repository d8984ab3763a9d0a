package com.daldavel.caligo;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A streamed sound: one raw resource played through MediaPlayer. Volume is from 0 to 1. Play and
 * loop start from the beginning; resume goes on where pause left it.
 */
public class AudioClip {
	private MediaPlayer player;
	private boolean stopped = false;
	private boolean paused = false;
	
	public AudioClip(Context context, int resID) {
		player = MediaPlayer.create(context, resID);
	}
	
	public void play(float volume) {
		start(volume, false);
	}
	
	public void loop(float volume) {
		start(volume, true);
	}
	
	private void start(float volume, boolean looping) {
		// a stopped player must be prepared again before it can start
		if(stopped) {
			try {
				player.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			stopped = false;
		}
		paused = false;
		player.setLooping(looping);
		setVolume(volume);
		player.seekTo(0);
		player.start();
	}
	
	public void pause() {
		if(player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}
	
	public void resume() {
		if(paused) {
			paused = false;
			player.start();
		}
	}
	
	public void stop() {
		player.stop();
		stopped = true;
		paused = false;
	}
	
	public void release() {
		player.release();
	}
	
	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}
}
