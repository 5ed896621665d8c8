/*
 * The kinds of library or connection a music source can come from.
 */
package ss.sources;

public enum SourceKind {
	kKindUnknown, kKindIPod, kITunesLibrary, kAppleMusic, kKindXML, kKindDiskLibrary, kHeadless, kKindNetworkOther,
	kKindNetworkSuperSync, kCloud
}
