/*
 * Plain holder for a remote node's id, name and parent id.
 */
package tw.gov.melvaren.pro.activity.rcm;

class RemoteNode {
	String id;
	String name;
	String parentId;
}
