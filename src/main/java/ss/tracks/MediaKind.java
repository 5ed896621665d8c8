/*
 * Sorts media into music, audiobook and video, and maps each supported file extension to a format
 * and its kind; Format.of finds a file's format from its name.
 */
package ss.tracks;

public enum MediaKind {
	kMusic, kAudiobook, kVideo;

	public boolean isVideoKind() {
		return this == kVideo;
	}

	public enum Format {
		kMP3Format("mp3", kMusic), kAACFormat("m4a", kMusic), kWAVFormat("wav", kMusic), kAIFFFormat("aiff", kMusic),
		kFLACFormat("flac", kMusic), kM4BFormat("m4b", kAudiobook), kMP4Format("mp4", kVideo), kM4VFormat("m4v", kVideo),
		kMOVFormat("mov", kVideo);

		public final String ext;
		public final MediaKind kind;

		Format(String ext, MediaKind kind) {
			this.ext = ext;
			this.kind = kind;
		}

		/** The format of a file name's extension, or null. */
		public static Format of(String name) {
			// Takes the lowercased text after the last dot, so "Song.MP3" gives "mp3". With no
			// dot, lastIndexOf gives -1 and the whole name is compared.
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			for (Format f : values()) {
				if (f.ext.equals(ext)) {
					return f;
				}
			}
			return null;
		}
	}
}
