/*
 * Provides the library source for the macOS Music app as an ITunesSource subclass. Construction
 * sets the process-wide MusicApp flag and blocks the M4B format, and video kinds and tracks with
 * video are rejected on top of the parent's checks. The library is read through an
 * AppleMusicImport bound to this source. A connection check pings AppleMusicProcess, re-imports
 * the library, and turns failures into user-facing text. checkConnection runs that check in a
 * progress task, keeps the result in the msg field, and then blocks on a ConnectionAlertTask that
 * reports it.
 */
package ss.app.sources;

import java.io.File;
import java.util.ArrayList;

import ss.gui.EventManager;
import ss.gui.SWTAsync;
import ss.gui.controls.MessageBoxFactory;
import ss.gui.dialog.BugReportDialog;
import ss.itunes.ITunesActionQueue;
import ss.itunes.MusicApp;
import ss.platform.Platform;
import ss.progress.IProgress;
import ss.progress.ProgressTask;
import ss.sources.Source;
import ss.sources.SourceKind;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackManager;
import ss.util.NuFiles;
import ss.util.log.DebugLog;

/** Source backed by the macOS Music app. **/
public class MusicSource extends ITunesSource {
	/**
	 * Holds the result of the last checkConnection. It is written inside the progress task and
	 * read afterwards to build the alert and the return value.
	 */
	private String msg;

	public MusicSource(int id) {
		super(id);
		assert (Platform.isMac());
		// Sets a global flag in MusicApp; every MusicSource constructed sets it to true.
		MusicApp.setIsMusicApp(true);
		disallowFormat(MediaKind.Format.kM4BFormat);
	}
	
	@Override
	public boolean supportedMediaKind(MediaKind k) {
		// This can only narrow the parent's answer: a kind the parent rejects stays rejected, and
		// video kinds the parent accepts are turned down.
		boolean s = super.supportedMediaKind(k);
		if (s && k.isVideoKind()) {
			s = false;
		}
		return s;
	}
	
	/**
	 * Field initializers run after super(id) returns and before the rest of the constructor body,
	 * so the importer exists before any import is requested.
	 */
	final AppleMusicImport importer = new AppleMusicImport(this);
	
	public String test() throws Exception {
		return AppleMusicProcess.getInstance().ping().toString();
	}
	
	/**
	 * When there is no action queue the update is silently skipped.
	 */
	public void updateChangedTrack(Track t, IProgress task) throws Exception {
        if (this.actionQueue != null) {
        	actionQueue.updateChangedTrack(t, task);
        }
	}
	
	/**
	 * Failure to add the track to the app is only printed. The hand-off to TrackManager still
	 * happens, and its result is returned.
	 */
	public String takeNewUpload(Track t) {
		ITunesActionQueue updater = getITunesUpdater();
		try {
			String err = updater.addTrackBlock(t);
			if (!err.isEmpty()) {
				throw new Exception(err);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Uploaded:" + t + ", " +t.getPersistentID());
		return TrackManager.instance.takeNewUpload(t);
	}
	
	public boolean isITunesSource() {
		return true;
	}
	
	public SourceKind getKind() {
		return SourceKind.kAppleMusic;
	}
	
	public String iTunesInfo() {		
		return "TODO: iTunesInfo";
	}
	
    /**
     * The setLibrary flag is not used; the result is the track count after a full import.
     */
    public int importITunesXML(boolean setLibrary, IProgress progress) throws Exception {
		progress.setTask("Reading Music Library", "");
		importLibrary();
        return getCount();
    }
    
    /**
     * Time in milliseconds of the previous import; 0 means no import has run yet.
     */
    long lastImport = 0;
    
    /**
     * Logs the gap since the previous import and how long this one took. For example, a previous
     * import at 1000 and this one at 4000 logs delta = 3000. The first call logs delta = 0.
     */
    public void importLibrary() throws Exception {
    	long d = 0;
    	long now = System.currentTimeMillis();
    	if (lastImport != 0) {
    		d = now - lastImport;
    	}
    	lastImport = now;
    	importer.doImport();
    	now = System.currentTimeMillis() - now;
    	log.info("Import... delta = " + d + " time=" + now);
    }
    
    /**
     * A non-empty reason from the parent wins. Only tracks the parent accepts are then checked for
     * video.
     */
    public String ok2Add(Track t) {
    	String out = super.ok2Add(t);
    	if (out.isEmpty()) {
	    	if (t.hasVideo()) {
	    		return "Has video";
	    	}
    	}
    	return out;
    }
    
    @Override
    public String checkITunesConnection(IProgress progress, boolean waitXML, boolean alertOnSuccess, 
    			boolean alertOnFailure) {
    	// This local msg hides the msg field. It stays empty on success, and also when the source
    	// is read-only or remote, since then no check runs.
    	String msg = "";
    	if (!isReadOnly() && !isRemote()) {
	    		try {
	    			// The flag is cleared in the finally block whether the check passes, fails or
	    			// is canceled.
	    			checkInProgress = true;
	    			AppleMusicProcess proc = AppleMusicProcess.getInstance();
	    			proc.ping();
	    			importLibrary();
	    		} 
	    		catch (Throwable e) {
	    			checkInProgress = false;
	    			// A canceled check returns a plain message and skips logging, classification,
	    			// the alert and the bug report.
	    			if (progress.getCanceled()) {
	    				msg = "User canceled check before errors were found"; 
	    			}
	    			else {
	    				DebugLog.report(e);
	    				msg = e.getMessage();
	    				// A null exception message becomes empty, so the indexOf checks below
	    				// cannot fail.
	    				if (msg == null) {
	    					msg = "";
	    				}
	    				boolean report = false;
	    				connectionTested(false);
	    				// Messages are classified in order: the autorelease-pool text first, then
	    				// any mention of "Scripting", then a generic message that embeds the raw
	    				// exception text.
	    				if (msg.indexOf("NSAutoreleaseNoPool") != -1) {
	    					File f = new File("/Library/ScriptingAdditions/LCC Scroll Enhancer Loader.osax");
	    					if (f.exists()) {
	    						msg ="You are using a buggy version of Logitech's Control Center. Please delete the file " + 
	    								f.getAbsolutePath() + " and try again. See our online FAQ for more details.";
	    					}
	    					else {
	    						// Only this branch asks for a bug report, which is opened after
	    						// any alert.
	    						report = true;
	    						msg = "Looks like you're using a broken version of Logitech Control Center! See our online FAQ for more details.";
	    					}
	    				} else if (msg.indexOf("Scripting") != -1) {
	    					String suspects = "";
	    					File dir = new File("/Library/ScriptingAdditions/");
	    					if (dir.isDirectory()) {
	    						// Every entry of the scripting additions folder is appended as its
	    						// own "Suspect file" line.
	    						for ( File file : NuFiles.list(dir) ) {
	    							suspects+= "\n Suspect file: '" + file.getAbsolutePath() + "'";
	    						}
	    					}
	    					msg = "Error with broken scripting addition. Please go to Library/ScriptionAdditions and move any files you find to the desktop and restart SuperSync. Please visit the FAQ for more details." + suspects;
	    				} else {
	    					msg = "Error communicating with iTunes.\n" + 
	    							"This can happen if you are running an out of date, not fully installed, or corrupt copy of iTunes. \n\n" + 
	    							"Close any open dialogs in iTunes and try again. \n\n" +
	    							"Usually reinstalling iTunes (over any existing copy) will fix this problem.\n\n" +
	    							"If you are still having problems, please send in a bug report with the following error message:\n\n" + 
	    							e.getMessage() + 
	    							"\n\nSuperSync can still work without iTunes integration, but new songs that you add will not automatically be added to your iTunes. You can also try relaunching SuperSync and iTunes.\n";
	    				}
						// The message is copied to an effectively final local so the anonymous UI
						// task can capture it. SWTAsync.block is used so the error box is shown
						// through the UI helper.
						if (alertOnFailure) {
							String error = msg;
							
							SWTAsync.block(new SWTAsync(""){
								public void task() {
									MessageBoxFactory.showError(null, error);
								}
							});
						}
						if (report) {
							BugReportDialog.reportError(null, e, msg, true);
						}
	    				
	    			}
	    		} // end catch
        	finally {
    			checkInProgress = false;
    		}
    	} // end if (!isReadOnly)
    		
    	return msg;
    }
    
      
    
    /** override ITunesSource delete actions **/
    
    protected ArrayList<Track> deleteCloudTracks(ArrayList<Track> list, IProgress p) throws Exception {
    	 return super.deleteCloudTracks(list, p);
    }

    @Override
    protected String activeXMLPath() {
    	// Returns an empty path; the Music app library is read through the importer, not an XML
    	// file.
    	return "";
    }
    @Override
    protected boolean checkXMLChanged() {
    	System.err.println("TODO: activeXMLPath override for music");
    	return super.checkXMLChanged();
    }
    
    @Override
    public void setITunesXMLPath(String path) {
    	System.err.println("TODO: activeXMLPath override for music");
    	super.setITunesXMLPath(path);
    }
    
    @Override
    public boolean getXMLExists() {
    	// Always reports the XML as present, so callers that check for a library XML file go
    	// ahead.
    	return true;
    }
    
    @Override
    public String canUpdateMetaData() {
    	return "";
    }
    
    @Override
    public Track replaceTrack(Track existingTrack, Track newTrack, File newFile) throws Exception {
    	// The parent performs the replacement, then metadata differences between the old and new
    	// tracks are computed with a null third argument. The existing track object is what gets
    	// returned.
    	super.replaceTrack(existingTrack, newTrack, newFile);
    	TrackManager.instance.getMetaDifferences(existingTrack, newTrack, null);
    	assert false;
		return existingTrack;
    }

    /** Checks the connection in a progress task, then alerts its result once. */
    public String checkConnection(boolean alertOnSuccess, boolean alertOnFailure) {
    	ProgressTask task = new ProgressTask("Checking connection") {
    		public void runTask() {
    			// Failure alerts are turned off inside the check, so that the ConnectionAlertTask
    			// below is the only place any result is alerted.
    			msg = checkITunesConnection(this, false, alertOnSuccess, false);
    		}
    	};
    	EventManager.instance.doProgressTask(null, task);
    	// The alert is built from the msg field after doProgressTask returns, and the task itself
    	// is passed as the progress to mark done on success.
    	SWTAsync.block(new ConnectionAlertTask(this, task.name, alertOnSuccess, msg, task, alertOnFailure));
    	return msg;
    }

    public static MusicSource getMusicSource() {
    	// Returns null when the local source is not a MusicSource.
    	Source s = getLocal();
    	if (s instanceof MusicSource) {
    		return (MusicSource) s;
    	}
		return null;
	}
    
}
