/*
 * Reads and writes recorded tracks as files in a tracks folder under the app's private files
 * directory. Each file has three text lines (the tag, the track name and the duration), then a
 * count, then id/time pairs, then -1, where every number is written as a single char through the
 * Writer. Listing reads only the header lines, renaming rewrites a file with the same payload, and
 * saving picks an unused name. LoadTrack fills the public g_loaded fields from the file named by
 * LoadTrack.fTrack.
 */
package com.peltetia.realpiano.filemanage;

import android.content.Context;

import com.peltetia.realpiano.R;
import com.peltetia.realpiano.tracks.LoadTrack;
import com.peltetia.realpiano.tracks.LoadTrackItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class TracksTools {

	/**
	 * Only files whose first line contains this tag count as tracks.
	 */
	private static final String TRACK_TAG = "weldevoPianoTrack_v1.07";
	private final Context m_Context;

    public Vector<RecordItem> g_loadedTrackData=null;
	public String             g_loadedTrackName=null;
	public String             g_loadedTrackDuration=null;
	
	public TracksTools(Context context) {
		m_Context = context;	}
	
	/**
	 * Returns null only when the folder cannot be made or listed; otherwise it returns a vector,
	 * which may be empty. Unreadable files are logged and skipped.
	 */
	public Vector<LoadTrackItem> LoadTracksList() {

		File inDirectory = new File(m_Context.getFilesDir(), "/tracks");
		inDirectory.mkdirs();
		if (inDirectory.isDirectory()) {
			String[] strListFileNames = inDirectory.list();
			if (strListFileNames != null) {
				Vector<LoadTrackItem> vct = new Vector<LoadTrackItem>();
				for (String filename : strListFileNames) {
					try {
						File f = new File(inDirectory, filename);
						BufferedReader in = new BufferedReader(new FileReader(f));
						String sBuffer = in.readLine();
						if (sBuffer != null && sBuffer.contains(TRACK_TAG)) {
							LoadTrackItem t = new LoadTrackItem();
							t.name = in.readLine();
							t.duration = in.readLine();
							t.path = f.getAbsolutePath();
							vct.add(t);
						}
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return vct;
			}
		}
		return null;
	}
	
	/**
	 * Reads the whole file, then rewrites it with lt.name as the second line. If the tag is
	 * missing, only the old first line and the new name are written, followed by a zero count and
	 * -1.
	 */
	public void ChangeTrackName(LoadTrackItem lt) {
		// Pobieramy zawartość pliku
		String sTag = null, sDuration = null;
		Vector<RecordItem> vectRecords = new Vector<RecordItem>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(lt.path));
			sTag = in.readLine();
			if (sTag.contains(TRACK_TAG)) {
				in.readLine();
				sDuration = in.readLine();
				// read() returns one char per call, mirroring the single-char writes, so the
				// count, ids and times each come back as a value from 0 to 65535.
				int nSoundsCount = in.read();
				for (int i = 0; i < nSoundsCount; i++)
					vectRecords.add( new RecordItem(in.read(), in.read()) );
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// Budujemy plik z istniejących danych, korzystając z nowej nazwy
		String sBuffer = sTag + "\n";
		sBuffer += lt.name + "\n";
		if (sTag != null && sTag.contains(TRACK_TAG))
			sBuffer += sDuration + "\n";
		
		// zapisujemy plik z powrotem
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(lt.path));
			out.write(sBuffer);
			out.write(vectRecords.size());
			for (int i = 0; i < vectRecords.size(); i++) {
				out.write(vectRecords.elementAt(i).id);
				out.write((int) vectRecords.elementAt(i).time);
			}
			// Writes -1 as the char 0xFFFF after the pairs; the readers here stop by count and
			// never reach it.
			out.write(-1);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes the title unique by retrying with " (1)", " (2)" and so on until no existing track
	 * name matches. For example, if "Song" and "Song (1)" exist, the title becomes "Song (2)". The
	 * file name is the current millisecond time plus ".snd".
	 */
	public boolean SaveTrackToFile(String name, String duration, Vector<RecordItem> RecordedSounds) {
		// Generujemy nazwę pliku
		String fileName = String.valueOf(System.currentTimeMillis());
		try {
			File path = new File(m_Context.getFilesDir(), "/tracks");
			path.mkdirs();
			if (!path.isDirectory()) throw new IOException(m_Context.getString(R.string.msg_directoryerror));
			File fileList[] = path.listFiles();
			// There is one slot per file; files without the tag leave null, which equals never
			// matches.
			String filesNames[] = new String[fileList.length];
			int i = 0;
			for (File f : fileList) {
				try {
					BufferedReader in = new BufferedReader(new FileReader(f));
					String sBuffer = in.readLine();
					if (sBuffer != null && sBuffer.contains(TRACK_TAG)) filesNames[i] = in.readLine();
					in.close();
					i++;
				} catch (IOException e) {
					e.printStackTrace();
					// Any unreadable file aborts the save and returns false.
					return false;
				}
			}
			String newtitle = name;
			boolean bResExist = true;
			i = 1;
			while (bResExist) {
				bResExist = false;
				for (String s : filesNames) if (newtitle.equals(s)) {
					bResExist = true;
					newtitle = name + " (" + i + ")";
					i++;
				}
			}
			name = newtitle;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// Buduje plik i go zapisuje
		String buffor = "";
		buffor += TRACK_TAG + "\n";
		buffor += name + "\n";
		buffor += duration + "\n";

		try {
			File f = new File(m_Context.getFilesDir() + "/tracks", fileName+".snd");
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			out.write(buffor);
			// Writer.write(int) keeps only the low 16 bits of each value, and time is first cast
			// from long to int.
			out.write(RecordedSounds.size());
			for (int i = 0; i < RecordedSounds.size(); i++) {
				out.write(RecordedSounds.elementAt(i).id);
				out.write((int)RecordedSounds.elementAt(i).time);
			}
			out.write(-1);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true even when the tag does not match, in which case the g_loaded fields keep their
	 * previous values.
	 */
	public boolean LoadTrack() {
		try {
			BufferedReader in = new BufferedReader(new FileReader(LoadTrack.fTrack));
			if (in.readLine().contains(TRACK_TAG)) {
				this.g_loadedTrackName = in.readLine();
				this.g_loadedTrackDuration = in.readLine();
				int nSoundsCount = in.read();
				this.g_loadedTrackData = new Vector<RecordItem>();
				for (int i = 0; i < nSoundsCount; i++) {
					this.g_loadedTrackData.add( new RecordItem(in.read(), in.read()) );
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
