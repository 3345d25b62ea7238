/*
 * Plain holder for a remote project's id, name and root id.
 */
package tw.gov.melvaren.pro.activity.rcm;

class RemoteProject {
	String id;
	String name;
	String rootId;
}
