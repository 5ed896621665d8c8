/*
 * Creates, loads and connects Source objects by kind and registers them with SourceManager.
 * peekKind probes an index file with a throwaway FileDirectorySource. createSource maps a
 * SourceKind to a concrete class, and loadSource chains the probe, the creation and the load.
 * Network sources connect inside a progress task through _connect. _connect reports a success as
 * opened and closes the source on failure, so callers read a null as failure. Source ID 1 is used
 * for the remote source, and only one remote may exist at a time.
 */
package ss.app.sources;

import java.io.File;
import java.util.Collection;

import ss.filters.TrackFilterManager;
import ss.gui.EventManager;
import ss.gui.trees.TracksFilterTree;
import ss.itunes.MusicApp;
import ss.progress.IProgress;
import ss.progress.ProgressTask;
import ss.sites.NetworkSite;
import ss.sources.FileDirectorySource;
import ss.sources.HeadlessSource;
import ss.sources.MediaDirectory;
import ss.sources.Source;
import ss.sources.SourceKind;
import ss.sources.SourceManager;
import ss.supersync.SuperSyncConstants;
import ss.util.log.DebugLog;

public class SourceFactory implements SuperSyncConstants {

	/**
	 * A shared SourceManager reference captured when the class is initialised.
	 */
	static SourceManager sm = SourceManager.instance;
    
    public static SourceKind peekKind(File f, int sourceID) {
    	// A temporary source reads the file and is closed again. Any error is printed, and
    	// kKindUnknown is returned in its place.
    	FileDirectorySource src = new FileDirectorySource(sourceID);
    	src.setIndexFile(f);
    	SourceKind kind = SourceKind.kKindUnknown;
    	try {
    		kind = src.peekKind();
    	}
    	catch (Throwable e) {
    		e.printStackTrace();
    	}
    	SourceManager.instance.closeSource(src);
    	return kind;
    }
    
    public static Source createSource(int sourceID, SourceKind kind, File f) throws Exception {
        Source src = null;
        // In Mac debug mode source 0 is forced to the Apple Music kind, whatever the file says.
        if (MusicApp.isDebugOnMac() && sourceID == 0) {
        	kind = SourceKind.kAppleMusic;
        }
        switch (kind) {
        case kKindIPod:
        	throw new Exception("Unsupported iPod library");        	
        case kITunesLibrary: {
        		// source 1 is the remote source
        		if (sourceID == 1) {
        			src = new XMLSource(sourceID);
        		}
        		else {
        			// Source IDs other than 1 get an ITunesSource built without an ID.
        			src = new ITunesSource();
        		}
        }
	    	break;
        case kAppleMusic:
        	src = new MusicSource(sourceID);
	    	break;	
        case kKindXML:
        	src = new XMLSource(sourceID);
        	break;
        case kKindDiskLibrary:
        	src = new FileDirectorySource(sourceID);
	    	break;
        case kHeadless:
        	src = new HeadlessSource(sourceID);
	    	break;
        case kKindNetworkOther:
        case kKindNetworkSuperSync:
        	src = new NetSource(sourceID);
	    	break;
        // For kCloud and kinds with no case, src stays null; callers treat null as an unsupported
        // kind.
        case kCloud:
        	assert (false);
        	break;
        default:
        	break;
        }
        // The index file is set only when one is given and a source was created.
        if (f != null && src != null) {
        	src.setIndexFile(f);
        }
        return src;
    }
    
    /**
     * The media directories are optional. Because ok starts true, the file import is skipped, and
     * the source is returned once sourceOpened succeeds. If registration throws, the source is
     * closed and null is returned.
     */
    public static HeadlessSource createHeadlessSource(int sourceID, Collection<MediaDirectory> dirs, IProgress task) throws Exception {
    	HeadlessSource src = new HeadlessSource(sourceID);
    	if (dirs != null) src.setMediaDirectories(dirs);
    	boolean ok = true;
    	try {
        sm.sourceOpened(src);
    	if(!ok) {
    		ok = src.importMusicDirectoryFiles(task);
    	}
    	}
    	catch (Throwable th) {
    		ok = false;
    		sm.closeSource(src);
    		th.printStackTrace();
    	}
    	if (!ok) {
    		src = null;
    	}
    	return src;
    }
    
    public static HeadlessSource createHeadlessSource(int sourceID, IProgress task) throws Exception {
    	return createHeadlessSource(sourceID, null, task);
    }
    
    public static FileDirectorySource fileDirectorySourceWithProgress(int sourceID, 
    		final File baseDir) throws Exception {

    	// The source is created up front and returned whether or not the task succeeds. Failure
    	// shows only as the error set on the task and a closed source.
    	final FileDirectorySource src = new FileDirectorySource(sourceID);
    	EventManager.instance.doProgressTask(null, new ProgressTask("create library") {
			@Override
			public void runTask() {
				src.setProgressTask(this);
				
				assert(baseDir != null);
		        src.setMainMusicDirectory(baseDir.getAbsolutePath());	
				
				boolean ok = false;
				try {
						// Loads the portable index first. An index that loads with zero tracks
						// counts as a failure, so the code falls through to a directory scan.
						ok = src.loadPortableIndexFile(this);
						if (src.getCount() == 0) {
							ok = false;
						}
					
					if (ok) {
				        
						// On a good index the source is registered and the scan is skipped.
						sm.sourceOpened(src);
						return;
					}
				}
				catch (Throwable th) {
					th.printStackTrace();
					ok = false;
				}
				
				
		    	try {
			        // Fallback path: the source is registered first, then the music directory
			        // files are imported.
			        sm.sourceOpened(src);
			    	if(!ok) {
			    		ok = src.importMusicDirectoryFiles(this);
			    	}
			    	
			    	// A remote source switches the filter tree to the remote filter; otherwise the
			    	// filter radios are reset.
			    	if (ok && src.isRemote()) {
			    		TracksFilterTree.simulateClick(TrackFilterManager.kFilterRemote);
			    	}
			    	else {
			    		TrackFilterManager.instance.resetRadiosToDefault();
			    	}
		    	
			    	
		    	}
		    	catch (Throwable th) {
		    		// Any failure closes the source and records the throwable on the task, so the
		    		// caller can inspect the error.
		    		ok = false;
		    		sm.closeSource(src);
		    		th.printStackTrace();
		    		setError(th);
		    		return;
		    	}
		    	finally {
			    	// The progress task is detached from the source on every exit from this try.
			    	src.setProgressTask(null);
		    	}
				
			}
    		
    	});
    	
    	return src;
    	
    }
    
    /**
     * Unlike loadSource, this never throws: errors are sent to DebugLog and null is returned.
     */
    public static Source createSource(int sourceID, File f) {
        Source src = null;
        try {
	        SourceKind kind = peekKind(f, sourceID);
	        if (kind == SourceKind.kKindUnknown) {
	        	// call again to get diagnostics
	        	peekKind(f, sourceID);
	        	throw new Exception("Invalid source file " + f);
	        }
	        
	        
	        src = createSource(sourceID, kind, f);
	        if (src == null) {
	            throw new Exception("Unsupported source kind in factory " + kind);
	        }
        }
        catch (Throwable e) {
        	DebugLog.report(e, "error creating " + Source.sourceName(sourceID) + " source");
        }
        
        return src;
    }
    
    public static Source createRemoteXMLSource() {
    	// Asks for an iTunes library with ID 1, which createSource turns into an XMLSource. Any
    	// failure is swallowed, and the result is then null.
    	ITunesSource src = null;
        try {        	
        	src = (ITunesSource) createSource(1, SourceKind.kITunesLibrary, null);
        }
        catch (Throwable e) {
        }
        return src;
    }
    
    public static NetSource connectWithProgress(final NetSource src) throws Exception {
    	int srcID = src.getSourceID();
    	ProgressTask task = new ProgressTask("Connecting to " + src.getName() + "...") {
			@Override
			public void runTask() {
				SourceFactory._connect(src, this);				
			}
    	};
    	EventManager.instance.doProgressTask(null, task);
    	
    	// The result is whatever SourceManager holds for the source's ID after the task, not the
    	// object passed in.
    	return (NetSource)SourceManager.instance.getSource(srcID);
    }

    /**
     * Steps run in order: announce opening, attach progress, connect while blocking, detach
     * progress, then register on success or close on failure. On failure it returns null, and the
     * exception stays on the progress task.
     */
    protected static NetSource _connect(NetSource src, final ProgressTask progressTask) {
    	sm.notifySourceOpening(src);
    	boolean ok = false;
    	src.setProgressTask(progressTask);
    	try {
			progressTask.setTask("Connecting...", "" + src.getSite());
			src.doConnectBlock();
			ok = true;
		} 
    	catch (Exception e) {
			e.printStackTrace();
			progressTask.setError(e);
		}
    	src.clearProgressTask();
    	
    	if (ok) {
    		sm.sourceOpened(src);
    	}
    	else {
    		sm.closeSource(src);
    		src = null;
    	}
    	return src;
    }
	
    public static NetSource createNetSource(final NetworkSite host, ProgressTask progress) throws Exception {
    	NetSource src = null;
    	// Only one remote source may exist, so creating a second one is refused.
    	if (Source.hasRemote()) {
    		throw new Exception("Close Remote Source first");
    	} 
    	src = new NetSource (host, 1);
		src = _connect (src, progress);
		if (src == null) {
			// The error that _connect stored is rethrown when it is an Exception; anything else
			// becomes a generic exception.
			Throwable e = progress.getError();
			if (e instanceof Exception) {
				throw (Exception) e;
			}
			assert(false);
			throw new Exception("Unable to create remote source");
		}
    	
		return src;
    }
    
    
    public static NetSource createNetSource(final NetworkSite host) throws Exception {
    	NetSource src = null;
    	if (Source.hasRemote()) {
    		throw new Exception("Close Remote Source first");
    	}
	        
    	src = new NetSource (host, 1);
    		
    	boolean ok = false;
    	try {
	    	ok = connectWithProgress(src) != null;
    	}
    	finally {
    		// Any failure, including an exception from connectWithProgress, ends with the source
    		// closed and null returned.
    		if (!ok) {
    			SourceManager.instance.closeSource(src);
    			return null;
    		}
    	}
		return src;
    }
    
    
    /** Exports the source to f as iTunes XML. */
    public static File exportXML(Source src, File f) throws Exception {
    	return new XMLLibraryWriter().export(src, f);
    }
    
    /**
     * Unlike createSource(int, File) this throws. The source is registered only after load
     * succeeds, and it is closed when any step fails.
     */
    public static Source loadSource(int sourceID, File f) throws Exception {
        SourceKind kind = peekKind(f, sourceID);
        if (kind == SourceKind.kKindUnknown) {
        	// call again to get diagnostics
        	peekKind(f, sourceID);
        	throw new Exception("Invalid source file " + f);
        }
        Source src = createSource(sourceID, kind, f);
        if (src == null) {
            throw new Exception("Unsupported source kind in factory " + kind);
        }
    	boolean ok = false;
    	try {
	        src.setIndexFile(f);
	        src.load();
	        ok = true;
	        sm.sourceOpened(src);
    	}
    	finally {
    		if (!ok) {    			
    			src.close();
    		}
    	}
        return src;
    }
   
}
