/*
 * Keeps one shared registry of network sites, keyed by URL, and tells listeners when it changes.
 * visitingSite is the common entry for every sighting of a site, whether it comes from a user
 * visit, a Bonjour announcement or a background check: it drops this server itself, saves sites
 * the user visited, and then adds the site or refreshes the stored entry. getAvailableSites merges
 * the saved sites with the ones in memory. checkSavedSitesAsync probes each saved site on its own
 * thread. The map is guarded by locking on it, and the listener set by locking on the set.
 */
package ss.sites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ss.gui.dialog.CredentialProvider;
import ss.net.Client;
import ss.server.SSServer;
import ss.server.SavedSites;
import ss.supersync.SuperSync;

public enum SiteManager {

	instance;
	
	final Logger logger = LoggerFactory.getLogger(SiteManager.class);

	HashSet<SiteListener> listeners = new HashSet<SiteListener>();

	private void sort(List<NetworkSite> l) {
		synchronized (l) {
			Collections.sort(l);
		}
	}

	public void addSiteListener(SiteListener e) {
		// Listener add and remove lock the set, as notification does; the asserts catch duplicate
		// adds and removals of unknown listeners.
		synchronized (listeners) {
			assert !listeners.contains(e);
			listeners.add(e);
		}
	}

	public void removeSiteListener(SiteListener e) {
		synchronized (listeners) {
			assert listeners.contains(e);
			listeners.remove(e);
		}
	}

	public void notifySitesChanged() {
		synchronized (listeners) {
			// Looping over a copy lets a listener add or remove listeners from inside
			// sitesChanged; because the lock is reentrant it would otherwise change the set during
			// iteration and throw.
			for (SiteListener s : new ArrayList<SiteListener>(listeners)) {
				s.sitesChanged();
			}
		}
	}

	public String getDisplayName(Site s) {
		String v = s.getURL();
		String n = s.getServerName();
		if (n.length() > 0) {
			v = v + " (" + n + ")";
		}
		return v;
	}

	public boolean canConnect(Site s) {
		return true;
	}

	public NetworkSite find(Site s) {
		assert (s != null);
		assert (s.uri != null);
		// Asserts only run when assertions are enabled; otherwise a null site or uri yields null.
		if (s != null && s.uri != null)
			synchronized (map) {
				return map.get(s.uri);
			}
		return null;
	}

	public NetworkSite  findFirstLocalHost(){
		synchronized (map) {
			for (NetworkSite s : map.values()) {
				if( s.isLocal() )
					return s;
			}
			return null;
		}	

	}
	
	/**
	 * Synchronized on the enum instance, so concurrent checker threads cannot both find no entry
	 * and then both add one; an existing entry keeps its identity and only takes the name, visit
	 * time and Bonjour flags of d.
	 */
	public synchronized void visitingSite(NetworkSite d, boolean userVisit) {
		// Never keep a site that points back at this server
		if( SSServer.uid.equals(d.getServerID())){
			SavedSites.instance.deleteSite(d.getURL());
			return;
		}
		if (userVisit)
			SavedSites.instance.saveIf(d);
		
		NetworkSite s = find(d);
		if (s == null) {
			d.lastVisitTime = System.currentTimeMillis();
			addSite(d);
			
		} else {
			s.setServerName(d.getServerName());
			s.lastVisitTime = System.currentTimeMillis();
			s.isBonjour = d.isBonjour;
			s.setOnlineBonjour(d.isOnlineBonjour());
		}
	}

	private void addSite(NetworkSite d) {
		synchronized (map) {
			map.put(key(d), d);
		}
		notifySitesChanged();
	}

	private void removeSite(NetworkSite d) {
		synchronized (map) {
			map.put(d.getWebURL(), d);
		}
		notifySitesChanged();
	}

	/**
	 * Saved sites go in first and network sites are skipped when their URL is already present, so
	 * saved "u1" and network "u1","u2" give saved u1 plus network u2, sorted.
	 */
	public List<Site> getAvailableSites() {
		HashMap<String, Site> out = new HashMap<String, Site>();
		for (Site s : SavedSites.instance.getAll()) {
			out.put(s.getURL(), s);
		}
		synchronized (map) {
			for (NetworkSite m : map.values()) {
				if (out.containsKey(m.getURL()))
					continue;
				out.put(m.getURL(), m);
			}
		}

		ArrayList<Site> l = new ArrayList<Site>();
		l.addAll(out.values());
		Collections.sort(l);
		return l;
	}

	/**
	 * Overload resolution picks this version only when the argument's static type is NetworkSite;
	 * local sites are never reported as connectable.
	 */
	public boolean canConnect(NetworkSite s) {
		if (s.isLocal()) {
			return false;
		}
		if (s.canConnect()) {
			return true;
		}
		return false;
	}

	public void addBonjourSite(NetworkSite s) {
		if (SuperSync.instance.getGlobals().moreBonjour())
			logger.debug("Add bonjour site:" + s);
		visitingSite(s, false);
	}

	public String inspect(String sep) {
		String out = "";
		for (Site d : instance.getAvailableSites()) {
			out +=d.toString()+sep;
		}
		return out;
	}

	 /**
	  * Copies a stored password onto d when the known entry for the same site has one.
	  */
	 public void setPassword(NetworkSite d){
		NetworkSite saved = find(d);
		if( saved!=null && saved.hasPassword()){
			d.setPassword(saved.getPassword());
		}
	}

	public NetworkSite toNetworkSite(Site s) {
		return new NetworkSite(s);
	}

	public void takeBonjourSite(NetworkSite s) {
		addSite(s);
	}

	private int getLiveSites() {
		return 0;
	}

	static {
		SavedSites.load();
	}

	public NetworkSite findByURL(String u) {
		synchronized (map) {
			return map.get(u);
		}
	}

	private String key(NetworkSite m) {
		return m.getURL();
	}

	/**
	 * serverID must be non-null because equals is called on it.
	 */
	public void bonjourServerRemoved(String name, int port, String serverID) {
		if (SuperSync.instance.getGlobals().moreBonjour())
			logger.debug("Remove bonjour site:" + name + ":" + port + " id="
					+ serverID);

		boolean changed = false;
		synchronized (map) {
			// Matches are collected first and removed afterwards, since removing from the map
			// while iterating its values would throw; listeners are notified after the lock is
			// released.
			ArrayList<NetworkSite> toDel = new ArrayList<NetworkSite>();
			synchronized (map) {
				for (NetworkSite n : map.values()) {
					if (serverID.equals(n.getServerID())) {
						assert (port == n.getPort());
						toDel.add(n);
					}
				}
				for (NetworkSite m : toDel) {
					map.remove(key(m));
					changed = true;
				}
			}
		}
		if( changed ){
			notifySitesChanged();
		}
	}

	private HashMap<String, NetworkSite> map = new HashMap<String, NetworkSite>();
	Random random = new Random();

	class SiteChecker extends Thread {
		final Site site;

		SiteChecker(Site s) {
			site = s;
		}

		public void run() {
			Client client = null;
			// Spread the checks out between 5 and 35 seconds
			long randomDelay = (long) (random.nextFloat() * 30000) + 5000;
			try {
				System.err.println("randomDelay=" + randomDelay);
				sleep(randomDelay);
				client = new Client(site, new CredentialProvider(site));
				// If this call throws, the site is never recorded; every failure, including an
				// interrupted sleep, is swallowed below.
				client.getServerInfo();
				NetworkSite ns = find( site );
				// A reachable site that is not yet in the map is wrapped as a new NetworkSite, so
				// visitingSite adds it.
				if( ns==null )
					ns = new NetworkSite(site);
				visitingSite(ns, false);
			} catch (Throwable e) {
				// unreachable sites are ignored
			} finally {
				if (client != null)
					client.close();
			}
		}
	};

	public void checkSavedSitesAsync() {
		for (Site s : SavedSites.instance.getAll()) {
			// Starts one thread per saved site, and each thread waits out its own random delay.
			new SiteChecker(s).start();
		}
	}
	
	
}
