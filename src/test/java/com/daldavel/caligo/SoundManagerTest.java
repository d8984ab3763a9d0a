/*
 * Drives SoundManager through WrapperManager's sound calls and checks the Android players behind
 * them. A true flag means streamed music held as MediaPlayer clips, and false means effects from a
 * SoundPool. Calls answer 0 on success and -1 for an unknown id or a sound with nothing to stop.
 * The sound singletons outlive each test of this class, so every test starts with both groups
 * stopped.
 */
package com.daldavel.caligo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class SoundManagerTest extends GameTestBase {
	@Before
	public void stopEverySound() {
		WrapperManager.StopAll(true);
		WrapperManager.StopAll(false);
	}

	@Test
	public void musicPlaysItsRawResourcePausesResumesAndReplaysFromTheStart() {
		int music = WrapperManager.SoundCreate("title.ogg", true);
		// The music id is expected at 1000 or above, and the file name without its extension picks
		// the raw resource.
		assertTrue(music >= 1000);
		MediaPlayer player = player(music);
		assertEquals(R.raw.title, shadowOf(player).getSourceResId());
		assertEquals(0, WrapperManager.SoundPlay(music, true));
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// The shadow player's position follows the clock, so 300 ms of play puts it at 300, and
		// resume must leave it there.
		advance(300);
		WrapperManager.SoundPause(music);
		assertFalse(player.isPlaying());
		WrapperManager.SoundResume(music);
		assertTrue(player.isPlaying());
		assertEquals(300, player.getCurrentPosition());
		assertEquals(0, WrapperManager.SoundStop(music));
		assertFalse(player.isPlaying());
		// Play after stop starts again from position 0 and without looping, so the earlier loop
		// setting does not stick.
		WrapperManager.SoundPlay(music, false);
		idle();
		assertTrue(player.isPlaying());
		assertFalse(player.isLooping());
		assertEquals(0, player.getCurrentPosition());
		// Destroy releases the player, which is state END, and the freed id then answers -1.
		assertEquals(0, WrapperManager.SoundDestroy(music));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(-1, WrapperManager.SoundPlay(music, false));
	}

	@Test
	public void effectsLoadFromTheSdCardFolderAndTheBeepIsKept() {
		int beep = WrapperManager.SoundCreate("Message_Beep", false);
		assertEquals(beep, SoundManager.getInstance().message_beep_soundID);
		WrapperManager.SoundPlay(beep, false);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
		// The effect is loaded by path from the app's folder on external storage, named without an
		// extension.
		assertTrue(shadowOf(pool).wasPathPlayed("/sdcard/Com2uS/com.daldavel.caligo/SE/Message_Beep"));
		assertEquals(beep, WrapperManager.GetCurrentPlaying(false));
	}

	@Test
	public void stopCurrentFallsBackToAnotherPlayingSoundAndStopAllStopsThemAll() {
		int map = WrapperManager.SoundCreate("map.ogg", true);
		int cave = WrapperManager.SoundCreate("cave.ogg", true);
		WrapperManager.SoundPlay(map, true);
		WrapperManager.SoundPlay(cave, true);
		// The sound played last is the current one. Stopping it makes the other playing clip
		// current, and after StopAll none is, so the answer is -1.
		assertEquals(cave, WrapperManager.GetCurrentPlaying(true));
		WrapperManager.StopCurrent(true);
		assertFalse(player(cave).isPlaying());
		assertEquals(map, WrapperManager.GetCurrentPlaying(true));
		WrapperManager.SoundPlay(cave, true);
		WrapperManager.StopAll(true);
		assertFalse(player(map).isPlaying());
		assertFalse(player(cave).isPlaying());
		assertEquals(-1, WrapperManager.GetCurrentPlaying(true));
	}

	@Test
	public void volumesArePercentsForTheGroupOrOneSound() {
		int forest = WrapperManager.SoundCreate("forest.ogg", true);
		WrapperManager.SoundPlay(forest, true);
		// Volumes are percents: 40 for the music group becomes 0.4 on a clip already playing,
		// while the effects group stays at 100. A clip created afterwards starts at 40.
		assertEquals(0, WrapperManager.SetVolume(40, true));
		assertEquals(40, WrapperManager.GetVolume(true));
		assertEquals(100, WrapperManager.GetVolume(false));
		assertEquals(0.4f, shadowOf(player(forest)).getLeftVolume(), 0.001f);
		int desert = WrapperManager.SoundCreate("desert.ogg", true);
		assertEquals(40, WrapperManager.SoundGetVolume(desert));
		// Setting one sound to 70 gives its player 0.7 and leaves the group at 40.
		assertEquals(0, WrapperManager.SoundSetVolume(forest, 70));
		assertEquals(0.7f, shadowOf(player(forest)).getRightVolume(), 0.001f);
		assertEquals(70, WrapperManager.SoundGetVolume(forest));
		assertEquals(40, WrapperManager.GetVolume(true));
		// Puts the group volume back, which would otherwise carry into the next test of the class.
		WrapperManager.SetVolume(100, true);
	}

	@Test
	public void unknownAndIdleSoundsAnswerMinusOne() {
		int openning = WrapperManager.SoundCreate("openning.ogg", true);
		assertEquals(0, WrapperManager.SoundPrepare(openning));
		assertEquals(-1, WrapperManager.SoundStop(openning));
		assertEquals(-1, WrapperManager.SoundPrepare(999));
		assertEquals(-1, WrapperManager.SoundPlay(999, false));
		assertEquals(-1, WrapperManager.SoundPause(999));
		assertEquals(-1, WrapperManager.SoundGetVolume(999));
		assertEquals(-1, WrapperManager.SoundSetVolume(999, 50));
		assertEquals(-1, WrapperManager.SoundDestroy(999));
	}
}
