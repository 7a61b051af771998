package app.ble;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * Holds a session document together with its snapshot listener and that listener's registration.
 */
public final class FirestoreSessionHolder
{
	/**
	 * listener and registration start null and are set later; document is fixed at construction.
	 */
	public EventListener<DocumentSnapshot> listener;
	public ListenerRegistration registration;
	public final DocumentReference document;

	public FirestoreSessionHolder(DocumentReference document) { this.document = document; }
}
