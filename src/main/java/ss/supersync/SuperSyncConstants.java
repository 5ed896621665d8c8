/*
 * An empty interface with no members.
 */
package ss.supersync;

public interface SuperSyncConstants {
}
