package app.ble;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * Holds a Firestore object together with a listener and its handle.
 */
public final class FirestoreSessionHolder
{
	/**
	 * registration and subscription start null and are set later; firestore is fixed at
	 * construction.
	 */
	public EventListener<DocumentSnapshot> registration;
	public ListenerRegistration subscription;
	public final DocumentReference firestore;

	public FirestoreSessionHolder(DocumentReference firestore) { this.firestore = firestore; }
}
