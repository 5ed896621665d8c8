/*
 * One no-argument callback, sitesChanged, for a listener to implement.
 */
package ss.sites;

public interface SiteListener {

	void sitesChanged();
}
