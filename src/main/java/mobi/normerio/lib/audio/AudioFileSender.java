/*
 * Converts an iLBC audio file from the source path to the target path on the background executor.
 * It skips blank paths, files longer than 30 seconds and files whose duration cannot be read.
 */
package mobi.normerio.lib.audio;

import java.io.File;

import mobi.normerio.lib.im.AudioRecorder;
import mobi.normerio.lib.system.BackgroundExecutor;

/**
 * Converts an audio file of at most 30 seconds into the target file, in the background.
 */
public final class AudioFileSender implements Runnable {
	private String filePath = null;
	private String targetPath = null;
	
	public AudioFileSender(String srcFilePath, String targetFilePath) {
		filePath = srcFilePath;
		targetPath = targetFilePath;
	}
	
	public void submit() {
		BackgroundExecutor.execute(this);
	}
	
	@Override
	public void run() {
		if (filePath == null || filePath.isEmpty() || targetPath == null || targetPath.isEmpty()) {
			return;
		}
		int seconds = 0;
		try {
			seconds = AudioRecorder.getDurationSeconds(new File(filePath));
			// Exactly 30 seconds still converts; 31 returns without writing.
			if (seconds > 30) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		AudioEngine.FrameFileConverter.convertIlbcFile(filePath, targetPath);
	}

}
