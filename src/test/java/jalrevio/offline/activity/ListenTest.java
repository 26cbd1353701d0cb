/*
 * Checks the reader's text-to-speech. The sound button speaks the whole chapter in the stored
 * language and voice, and a context item speaks a single verse. A failed engine start or an open
 * search shows the first umalkhuBusukpo message instead, and moving to another chapter stops
 * speech. ShadowTextToSpeech records what is spoken; engine answers the engine's start-up by
 * calling the init listener by hand.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import jalrevio.offline.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Listen to the chapter or to one verse. */
public class ListenTest extends ReaderCase {

	/** The speech engine the reader made answers its start-up. */
	private TextToSpeech engine(int status) {
		// Takes the most recently created engine, so it must run right after the action that made
		// the reader build one.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(status);
		idle();
		return tts;
	}

	@Test
	public void soundButtonSpeaksTheChapterInTheStoredLanguageAndVoice() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_audio_lang", "es_ES")
				.putString("pref_audio_voices", "es-es-x-eea-local;es_ES;400;200;false;[networkTimeoutMs]")
				.commit();
		open(1, 1);
		reader.findViewById(R.id.sound).performClick();
		TextToSpeech tts = engine(TextToSpeech.SUCCESS);

		List<String> spoken = shadowOf(tts).getSpokenTextList();
		// Seven items: the chapter title, the subheading and the five verses, with the first verse
		// at index 2 and the fifth at index 6.
		assertEquals(7, spoken.size());
		assertEquals(Arrays.asList("Genesis 1", "The Creation"), spoken.subList(0, 2));
		assertTrue(spoken.get(2).startsWith("In the beginning God"));
		assertTrue(spoken.get(6).startsWith("And God called the light Day"));
		assertEquals(new Locale("es", "ES"), shadowOf(tts).getCurrentLanguage());
		assertEquals("es-es-x-eea-local", shadowOf(tts).getCurrentVoice().getName());
	}

	@Test
	public void aVerseIsSpokenAloneSearchBlocksSpeechAndLeavingStopsIt() {
		open(1, 1);
		// The first umalkhuBusukpo string is the message shown both for a failed engine and for
		// speech blocked by search.
		String error = reader.getResources().getStringArray(R.array.umalkhuBusukpo)[0];
		reader.findViewById(R.id.sound).performClick();
		TextToSpeech failed = engine(TextToSpeech.ERROR);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(failed).getSpokenTextList().isEmpty());

		contextItem(2, R.id.listen);
		TextToSpeech tts = engine(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Genesis 1 3", "And God said, Let there be light: and there was light."),
				shadowOf(tts).getSpokenTextList());

		// Expanding the search item puts the reader in search mode; pressing sound then only shows
		// the message, and the engine gets nothing more to speak.
		optionsMenu().findItem(R.id.adidirikDaera).expandActionView();
		ShadowToast.reset();
		reader.findViewById(R.id.sound).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// Still two items, the reference and the text that the context item spoke earlier.
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());

		reader.findViewById(R.id.next).performClick();
		// Moving to the next chapter stops the engine.
		assertTrue(shadowOf(tts).isStopped());
	}

	@Test
	public void readingGoesOnAfterTheLastVerseDoneAndEngineErrorsAreShown() throws Exception {
		open(1, 1);
		reader.findViewById(R.id.sound).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
		// the engine has finished the title and two verses, each with its pause, when play is pressed again
		for (String id : Arrays.asList("Header", "Silence", "Chapter", "Silence", "Chapter", "Silence")) {
			listener.onDone(id);
		}
		// The size of the spoken list before the second press is the index where the new speech
		// begins.
		int done = shadowOf(tts).getSpokenTextList().size();
		reader.findViewById(R.id.sound).performClick();
		assertEquals("And God said, Let there be light: and there was light.", shadowOf(tts).getSpokenTextList().get(done));

		// the engine reports an error on its own thread
		Throwable[] thrown = new Throwable[1];
		// onError runs on another thread. The uncaught handler records anything the reader throws
		// there, so an error-handling path that touched views off the main thread would fail the
		// test.
		Thread engineThread = new Thread(() -> listener.onError("Chapter"));
		engineThread.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		engineThread.start();
		engineThread.join();
		// Idling runs what the error callback posted to the main thread, here the toast.
		idle();
		assertNull(thrown[0]);
		assertEquals(reader.getResources().getStringArray(R.array.umalkhuBusukpo)[0], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScreenSpeaksAgainAfterANewerOneClosed() {
		open(1, 1);
		// older keeps the first screen's controller, because the next open replaces controller.
		ActivityController<ChapterActivity> older = controller;
		contextItem(0, R.id.listen);
		engine(TextToSpeech.SUCCESS);
		// The older screen is stopped but not destroyed, so it can be restarted later.
		older.pause().stop();

		open(1, 2).findViewById(R.id.sound).performClick();
		TextToSpeech newer = engine(TextToSpeech.SUCCESS);
		// The newer screen is fully destroyed, along with its engine.
		controller.pause().stop().destroy();

		older.restart().resume();
		older.get().findViewById(R.id.sound).performClick();
		// The restarted older screen must build a fresh engine rather than reuse the one the newer
		// screen made.
		assertNotSame(newer, ShadowTextToSpeech.getLastTextToSpeechInstance());
		TextToSpeech tts = engine(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Genesis 1", "The Creation"), shadowOf(tts).getSpokenTextList().subList(0, 2));
	}
}
