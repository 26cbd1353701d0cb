package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import jalrevio.offline.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J6: listen to the chapter or to one verse. */
public class ListenTest extends ReaderCase {

	/** The speech engine the reader made answers its start-up. */
	private TextToSpeech engine(int status) {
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
		String error = reader.getResources().getStringArray(R.array.umalkhuBusukpo)[0];
		reader.findViewById(R.id.sound).performClick();
		TextToSpeech failed = engine(TextToSpeech.ERROR);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(failed).getSpokenTextList().isEmpty());

		contextItem(2, R.id.listen);
		TextToSpeech tts = engine(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Genesis 1 3", "And God said, Let there be light: and there was light."),
				shadowOf(tts).getSpokenTextList());

		optionsMenu().findItem(R.id.adidirikDaera).expandActionView();
		ShadowToast.reset();
		reader.findViewById(R.id.sound).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());

		reader.findViewById(R.id.next).performClick();
		assertTrue(shadowOf(tts).isStopped());
	}
}
