/*
 * Routes a single numeric index to one of many small callbacks: the class implements several
 * callback interfaces, and the interface methods branch on index to pick their behavior. The
 * behaviors include reading a cursor column, encoding a Report, parsing parts of a report from
 * JSON, building a container component and mapping a finished task's result. The index is fixed at
 * construction and is the only field. Which index values matter differs per method, and any value
 * without its own branch falls into that method's else branch.
 */
package app.firebase.tasks

import android.database.Cursor
import android.util.Base64
import android.util.JsonReader
import android.util.Log

import util.EventListener
import util.Listener
import util.Util

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.FirestoreRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.bralator.photofinish.view.onboarding.AdvertisingFragment
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity

import report.BinaryImage
import report.BuildIdInfo
import report.Report
import report.ThreadInfo

import transport.Transformer

import rpc.Call
import rpc.StatusException
import rpc.StatusRuntimeException

import detection.DetectionDistances

import java.io.IOException
import java.nio.charset.Charset

import storage.EventStore

import results.ResultWrapper

import model.LogEvent

import com.google.firebase.functions.HttpsCallableResult
import app.core3.AccessManager

import components.ComponentContainer
import components.ComponentFactory
import components.ComponentKey

import local.LocalStore

import documents.Document

import versions.LibraryVersion
import versions.UserAgentPublisher
import versions.VersionRegistrar

import executors.UiExecutor

import outcomes.Outcome

import errors.ExpectedException

/**
 * index selects the branch in apply, read, create and then; onFailure, onSuccess, onConfigureTab
 * and onLogEvent do not look at it.
 */
class TaskDispatcher(val index: Int) : Continuation<Any?, Any?>, JsonTransform.ObjectParser,
    EventStore.Sql.CursorFunction, OnSuccessListener<Any?>, Transformer, OnFailureListener,
    TabLayoutMediator.TabConfigurationStrategy, EventListener, Listener, ComponentFactory {

    /**
     * Index 5 encodes a Report and returns its text as UTF-8 bytes; every other index, including
     * 10, 11 and 12, returns the first column of the cursor's current row as a long, so the cursor
     * must already sit on a row. An argument of the wrong type fails with ClassCastException.
     */
    override fun apply(t: Any?): Any {
        return when (index) {
            5 -> {
                JsonTransform.encoder.encode(t as Report).toByteArray(Charset.forName("UTF-8"))
            }
            10 -> (t as Cursor).getLong(0)
            11 -> {
                val cursor = t as Cursor
                // Read only for its class-loading side effect.
                LocalStore.stable
                cursor.getLong(0)
            }
            12 -> {
                val cursor = t as Cursor
                LocalStore.stable
                cursor.getLong(0)
            }
            else -> (t as Cursor).getLong(0)
        }
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Any {
        // Each branch consumes exactly one JSON object from reader: 0 builds a BuildIdInfo, 1
        // builds a ThreadInfo, 2 builds a BinaryImage, and 3 or any other index reads one frame.
        // Unknown keys are skipped, and if a key repeats, the last value wins.
        return when (index) {
            0 -> {
                var arch: String? = null
                var libraryName: String? = null
                var buildId: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "libraryName" -> {
                            libraryName = reader.nextString()
                            if (libraryName == null) {
                                throw NullPointerException("Null libraryName")
                            }
                        }
                        "arch" -> {
                            arch = reader.nextString()
                            if (arch == null) {
                                throw NullPointerException("Null arch")
                            }
                        }
                        "buildId" -> {
                            buildId = reader.nextString()
                            if (buildId == null) {
                                throw NullPointerException("Null buildId")
                            }
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Names of absent required keys are appended, each with a leading space; for an
                // object holding only buildId the message becomes "Missing required properties:
                // arch libraryName". All three keys are checked before throwing, so one error
                // lists every gap.
                var missing = ""
                if (arch == null) {
                    missing = "$missing arch"
                }
                if (libraryName == null) {
                    missing = "$missing libraryName"
                }
                if (buildId == null) {
                    missing = DetectionDistances.concat(missing, " buildId")
                }
                if (!missing.isEmpty()) {
                    throw IllegalStateException("Missing required properties:$missing")
                }
                // These casts cannot fail, because the check above has already thrown if any of
                // the three was still null.
                BuildIdInfo(
                    arch as String,
                    libraryName as String,
                    buildId as String
                )
            }
            1 -> {
                var name: String? = null
                // Nullable so that an absent importance can be told apart from a real 0.
                var importance: Int? = null
                var frames: List<*>? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "frames" -> {
                            // readArray is handed an instance with index 3, whose read parses a
                            // single frame, once per array element.
                            frames = JsonTransform.readArray(
                                reader,
                                TaskDispatcher(3)
                            )
                            if (frames == null) {
                                throw NullPointerException("Null frames")
                            }
                        }
                        "name" -> {
                            name = reader.nextString()
                            if (name == null) {
                                throw NullPointerException("Null name")
                            }
                        }
                        "importance" -> importance = reader.nextInt()
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                var missing = ""
                if (name == null) {
                    missing = "$missing name"
                }
                if (importance == null) {
                    missing = "$missing importance"
                }
                if (frames == null) {
                    missing = DetectionDistances.concat(missing, " frames")
                }
                if (!missing.isEmpty()) {
                    throw IllegalStateException("Missing required properties:$missing")
                }
                ThreadInfo(
                    name as String,
                    importance as Int,
                    frames as List<*>
                )
            }
            2 -> {
                // No missing-key check happens in this loop; an absent key simply leaves that
                // builder field unset before build() is called.
                val builder = BinaryImage.Builder()
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "name" -> {
                            val name = reader.nextString()
                            if (name == null) {
                                throw NullPointerException("Null name")
                            }
                            builder.name = name
                        }
                        "size" -> {
                            builder.size = reader.nextLong()
                        }
                        "uuid" -> {
                            // The uuid arrives Base64-encoded; the decoded bytes are turned back
                            // into text with Report.charset.
                            val bytes = Base64.decode(
                                reader.nextString(),
                                2
                            )
                            builder.uuid = String(bytes, Report.charset)
                        }
                        "baseAddress" -> {
                            builder.baseAddress = reader.nextLong()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                builder.build()
            }
            3 -> {
                JsonTransform.readFrame(reader)
            }
            else -> {
                JsonTransform.readFrame(reader)
            }
        }
    }

    override fun create(cc: ComponentContainer): Any {
        // Each index yields one component for the container: 0 to 2 call get() on
        // ExecutorsRegistrar.a, c and b, 3 returns UiExecutor.INSTANCE, and 4 to 6 and 8 upward
        // hand cc to a registrar factory method.
        return when (index) {
            0 -> {
                ExecutorsRegistrar.a.get()
            }
            1 -> {
                ExecutorsRegistrar.c.get()
            }
            2 -> {
                ExecutorsRegistrar.b.get()
            }
            3 -> {
                // This bare reference does not affect the result; the branch returns
                // UiExecutor.INSTANCE.
                ExecutorsRegistrar.a
                UiExecutor.INSTANCE
            }
            4 -> {
                TransportRegistrar.a(cc)
            }
            5 -> {
                FirestoreRegistrar.a(cc)
            }
            6 -> {
                FirebaseInstallationsRegistrar.a(cc)
            }
            7 -> {
                // Collects every LibraryVersion registered in the container, so the publisher
                // receives all of them, not just one.
                val versions = cc.getAll(ComponentKey.of(LibraryVersion::class.java))
                // Lazily creates the shared registrar with double-checked locking.
                var registrar: VersionRegistrar? = VersionRegistrar.instance
                if (registrar == null) {
                    synchronized(VersionRegistrar::class.java) {
                        // Re-read under the lock because another thread may have created the
                        // instance between the first check and entering the monitor; this keeps a
                        // second registrar from replacing it.
                        registrar = VersionRegistrar.instance
                        if (registrar == null) {
                            registrar = VersionRegistrar()
                            VersionRegistrar.instance = registrar
                        }
                    }
                }
                // Every call with index 7 shares the same registrar but gets a new
                // UserAgentPublisher.
                UserAgentPublisher(versions, registrar)
            }
            8 -> {
                FirebaseSessionsRegistrar.e(cc)
            }
            9 -> {
                FirebaseSessionsRegistrar.b(cc)
            }
            10 -> {
                FirebaseSessionsRegistrar.d(cc)
            }
            11 -> {
                FirebaseSessionsRegistrar.f(cc)
            }
            12 -> {
                FirebaseSessionsRegistrar.c(cc)
            }
            else -> {
                // Any index not listed above, such as 13, lands here.
                FirebaseSessionsRegistrar.a(cc)
            }
        }
    }

    override fun onFailure(exc: Exception) {
        val TAG = OngoingSessionActivity.stable;
        // Logs the failure with its stack trace at debug level.
        Log.d("debug44", "Error writing document", exc);
    }

    override fun onSuccess(event: Any?) {
        // The success value must be a Call, or the cast throws ClassCastException before release()
        // runs.
        var logEvent = event as Call
        logEvent.release()
    }

    override fun then(taskResult: Task<Any?>): Any? {
        // Maps a finished task to what the next stage receives; depending on the index a failure
        // is rethrown, converted, wrapped in a failed task or turned into null.
        return when (index) {
            7 -> {
                // Returns a completed Task rather than a plain value: one holding the Outcome's
                // value on success, or a failed task carrying the original exception.
                if (taskResult.isSuccessful) {
                    Tasks.forResult((taskResult.result as Outcome).value())
                } else {
                    Tasks.forException<Any?>(taskResult.exception!!)
                }
            }
            9 -> {
                // The cached document has three outcomes: found is returned, confirmed absent
                // yields null, and neither state means the cache could not answer, which is
                // reported as UNAVAILABLE.
                val document = taskResult.result as Document
                if (document.isFoundDocument()) {
                    document
                } else if (!document.isNoDocument()) {
                    throw FirebaseFirestoreException(
                        "Failed to get document from cache. (However, this document may exist on the" +
                                " server. Run again without setting source to CACHE to attempt to retrieve the" +
                                " document from the server.)",
                        FirebaseFirestoreException.Code.UNAVAILABLE
                    )
                } else {
                    null
                }
            }
            15 -> {
                val task = taskResult
                Util.random

                if (task.isSuccessful()) {
                    // Success carries no payload, so the result is cast to Void? and normally
                    // returned as null.
                    return task.getResult() as Void?
                }

                // Status exceptions are first converted with Util.exceptionFromStatus; a
                // FirebaseFirestoreException, original or converted, is rethrown as is, and
                // anything else is wrapped with code UNKNOWN, keeping the original as its cause.
                var e = task.getException();
                if (e is StatusException) {
                    e = Util.exceptionFromStatus(e.status);
                } else if (e is StatusRuntimeException) {
                    e = Util.exceptionFromStatus(e.status);
                }

                if (e is FirebaseFirestoreException) {
                    throw e;
                }

                throw FirebaseFirestoreException(e!!.message, FirebaseFirestoreException.Code.UNKNOWN, e);
            }
            17 -> {
                // A failure whose exception is an ExpectedException becomes a null result instead
                // of an error; any other failure is rethrown.
                if (taskResult.isSuccessful) {
                    val result = taskResult.result as ResultWrapper
                    result.value;
                } else {
                    val exception = taskResult.exception;
                    if (exception !is ExpectedException) {
                        throw exception!!;
                    } else {
                        null;
                    }
                }
            }
            19 -> {
                // A null task result gives null; otherwise the callable's data must be a String or
                // null, or the cast throws ClassCastException.
                val someVal = taskResult.result as HttpsCallableResult?
                (if (someVal != null)
                    someVal.data
                else
                    null) as String?
            }
            else -> {
                AccessManager.instance
                // Same conversion as index 19; this branch also serves every index not listed
                // above.
                val someVal = taskResult.result as HttpsCallableResult?
                (if (someVal != null)
                    someVal.data
                else
                    null) as String?
            }
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        AdvertisingFragment.stable;
    }

    override fun onLogEvent(event: LogEvent?) {
        val text = event?.toString()
    }
}
