package app.ble;

import app.remote.ListenerHandle;
import app.remote.SessionSnapshot;
import app.remote.SnapshotListener;

/**
 * Holds a Firestore object together with a listener and its handle.
 */
public final class FirestoreSessionHolder
{
	/**
	 * registration and subscription start null and are set later; firestore is fixed at
	 * construction.
	 */
	public SnapshotListener<SessionSnapshot> registration;
	public ListenerHandle subscription;
	public final com.google.firebase.firestore.a_2 firestore;

	public FirestoreSessionHolder(com.google.firebase.firestore.a_2 firestore) { this.firestore = firestore; }
}
