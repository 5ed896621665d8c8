package ss.gui.dialog;

import ss.sites.Site;

/** Credentials for a site: its saved password. */
public class CredentialProvider {
	/**
	 * The site the credentials are for.
	 */
	final Site site;

	public CredentialProvider(Site site) {
		this.site = site;
	}
}
