/*
 * Plays short game sound effects from one shared SoundPool, gated by the user's sound setting.
 * loadSounds must run first; until then each sound id is 0 and nothing is loaded.
 * playSoundIfEnabled reads the setting and, only when it is ON, hands playback to the shared
 * background pool, where playSound maps the SoundType to its loaded id.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.selrivio.puzzle.numpuz.SelriVioApplication
import com.selrivio.puzzle.numpuz.model.SoundType
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import app.rewards.UserDataRepo

object SoundManager {

	private var moveSoundId = 0
	private var winSoundId = 0
	private var loseSoundId = 0
	private var chatSoundId = 0
	private var beatSoundId = 0
	private var tickSoundId = 0

	/**
	 * At most one stream plays at a time, so starting a new sound stops the one still playing.
	 */
	private val soundPool : SoundPool = SoundPool(1, AudioManager.USE_DEFAULT_STREAM_TYPE, 0)

	private fun playSound(sound: SoundType) {
		try {
			// Any type not matched below, including the move sound, plays move.mp3, and TICK plays
			// put.mp3.
			var soundId = moveSoundId
			if (sound == SoundType.LOOSE_GAME) {
				soundId = loseSoundId
			} else if (sound == SoundType.WIN_GAME) {
				soundId = winSoundId
			} else if (sound == SoundType.CHAT) {
				soundId = chatSoundId
			} else if (sound == SoundType.BEAT) {
				soundId = beatSoundId
			} else if (sound == SoundType.TICK) {
				soundId = tickSoundId
			}
			val volume = 0.9f
			// Plays once at 90% volume on both channels at normal rate; failures are logged, not
			// thrown.
			soundPool.play(soundId, volume, volume, 1, 0, 1.0f)
		} catch (e: Exception) {
			ErrorLogger.logException(SoundManager::class.java.simpleName, e)
		}
	}

	fun playSoundIfEnabled(context: Context, sound: SoundType) {
		val soundStatus = UserDataRepo.loadSetting(context,
			SettingType.SOUND
		)

		if (soundStatus == SettingStatus.ON) {
			try {
				// Playback runs on the shared cached pool, so the caller never waits on SoundPool;
				// a rejected task is logged.
				AppExecutors.backgroundExecutor.execute { playSound(sound) }
			} catch (e: Exception) {
				ErrorLogger.logException(SoundManager::class.java.simpleName, e)
			}
		}
	}

	fun loadSounds() {
		try {
			synchronized(SoundManager::class.java) {
				// SoundPool loads asynchronously, so a sound played right after this may not be
				// ready yet. If one asset fails to open, the ids assigned before it keep their new
				// values and the rest keep their old ones.
				winSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/win_game.mp3"), 1)
				loseSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/lose_game.mp3"), 1)
				moveSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/move.mp3"), 1)
				chatSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/chat.mp3"), 1)
				beatSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/beat.mp3"), 1)
				tickSoundId = soundPool.load(SelriVioApplication.instance.assets.openFd("sounds/put.mp3"), 1)
			}
		} catch (e: Exception) {
			ErrorLogger.logException(SoundManager::class.java.simpleName, e)
		}
	}
}
