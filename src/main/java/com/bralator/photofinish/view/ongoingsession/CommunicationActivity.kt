package com.bralator.photofinish.view.ongoingsession

import com.google.firebase.firestore.DocumentSnapshot

/** A screen that only collects the results of a cloud query. */
class CommunicationActivity : camera.CameraActivity() {
    @JvmField
    val resultLists: MutableList<List<DocumentSnapshot>> = ArrayList()
}
