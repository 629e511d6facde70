/*
 * Plays a short vibration: a byte pattern read from a file when that file exists, otherwise a
 * plain 300 ms buzz. One instance is shared through getInstance, and the Config flag
 * supportVibrator gates every call. The pattern goes from file to number-list string to byte
 * array, then to the hidden Vibrator.vibrateEx, which is called by reflection. Reflection errors
 * are printed and swallowed.
 */
package cn.talletia.util;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import cn.talletia.music.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VibratorEffect {
	public static final String torchOnPath = "persist/flashlight/recButton.htxt";
	public static final String torchOffPath = "torchOff.htxt";
	public static final String SoundOnPath = null;
	public static final String SoundOffPath = null;
	static Vibrator mVibrator;
	Context mContext;
	static VibratorEffect mVibratorEffect = null;

	public VibratorEffect(Context context) {
		this.mContext = context;
	}

	/**
	 * Lazily creates the shared instance; the context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static VibratorEffect getInstance(Context context) {
		if (mVibratorEffect == null) {
			mVibratorEffect = new VibratorEffect(context);
		}
		return mVibratorEffect;
	}

	private String getStringFromPatternFile(String patternFile) {
		StringBuilder ret = new StringBuilder();
		final int MAX_PATTERN_LEN = 1000;
		byte[] buffer = new byte[MAX_PATTERN_LEN];
		int buffer_length = 0;

		BufferedReader reader = null;

		if (null != patternFile) {
			final File file = new File(patternFile);
			try {
				reader = new BufferedReader(new FileReader(file));

				String line;

				while ((line = reader.readLine()) != null) {
					// Commas become spaces and tokens are split on single spaces; empty or
					// non-numeric tokens fail parsing and are skipped.
					line = line.replace(',', ' ');

					final String[] numbers = line.split(" ");
					for (String number : numbers) {
						try {
							int i = Integer.parseInt(number);

							// Keeps values from -127 to 255, at most 1000 of them; the byte cast
							// turns 200 into -56 and 255 into -1.
							if ((i >= -127) && (i <= 255)
									&& (buffer_length < MAX_PATTERN_LEN)) {
								buffer[buffer_length++] = (byte) i;
							}
						} catch (NumberFormatException e) {

						}
					}

				}
			} catch (IOException e) {
				e.printStackTrace();

			} finally {

				if (null != reader) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Joins the kept values with ", ", so a file line "10,200" yields "10, -56".
		if (buffer_length > 0) {
			for (int i = 0; i < buffer_length; ++i) {
				ret.append(buffer[i]);
				if (i != (buffer_length - 1)) {
					ret.append(", ");
				}
			}
		}
		return ret.toString();
	}

	private byte[] getByteArrayFromString(String pattern) {
		byte[] ret = null;
		final int MAX_PATTERN_LEN = 1000;
		byte[] buffer = new byte[MAX_PATTERN_LEN];
		int buffer_length = 0;

		if (null != pattern) {
			// Re-parsing "10, -56" gives the tokens "10", "" and "-56"; the empty one is skipped,
			// leaving the bytes {10, -56}.
			pattern = pattern.replace(',', ' ');

			final String[] numbers = pattern.split(" ");
			for (String number : numbers) {
				try {
					int i = Integer.parseInt(number);

					if ((i >= -127) && (i <= 255)
							&& (buffer_length < MAX_PATTERN_LEN)) {
						buffer[buffer_length++] = (byte) i;
					}
				} catch (NumberFormatException e) {

				}
			}
		}

		// Returns null when no value survived, otherwise an array trimmed to the number kept.
		if (buffer_length > 0) {
			ret = new byte[buffer_length];
			for (int i = 0; i < buffer_length; ++i) {
				ret[i] = buffer[i];
			}
		}

		return ret;
	}

	/**
	 * True only when the file at torchOnPath exists; the path is relative, so it resolves against
	 * the process's working directory.
	 */
	private boolean isHapticMotor() {
		File torchOnfile = new File(torchOnPath);
		boolean torchOn = false;
		if (torchOnfile.exists()) {
			Log.e("", "torch is empty");
			torchOn = true;
		}
		return torchOn;
	}

	public void OnVibator() {
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (mVibrator != null && Config.getInstance(mContext).supportVibrator) {
			if (isHapticMotor()) {
				Log.e("", "playPattern");
				playPattern(VibratorEffect.torchOnPath);
			} else {
				Log.e("", "playPattern else");
				mVibrator.vibrate(300);
			}
		}
	}

	// vibrateEx is not part of the public Vibrator API, so it is called by reflection
	private void playPattern(String path) {
		String patternString = getStringFromPatternFile(path);
		byte[] pattern = getByteArrayFromString(patternString);
		try {
			Method method = Vibrator.class.getMethod("vibrateEx",
					byte[].class);
			method.invoke(mVibrator, pattern);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
