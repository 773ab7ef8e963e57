/*
 * Declares audio operations addressed by an integer index, where registration through addSound
 * marks each entry as music or not.
 */
package com.solleza.android.motoxmayhemaudio;

public interface Sound {
	public void addSound(int index, boolean is_music);

	public void startMusic(int index);

	public void startSound();

	public void playSound(int index);

	public void stopMusic(int index);

	public void stopSound(int index);

	public void stopSound();

	public void pauseMusic(int index);

	public void resumeMusic(int index);
}
