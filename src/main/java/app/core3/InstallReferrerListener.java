/*
 * Turns the install-referrer client's callbacks into a single resume of a coroutine continuation,
 * with the referrer string or with null. The shared isDone flag makes sure the continuation is
 * resumed at most once. This matters because a disconnect, the setup result and the finally block
 * can each try to resume it.
 */
package app.core3;

import android.os.DeadObjectException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;

public final class InstallReferrerListener implements InstallReferrerStateListener {
    public final InstallReferrerClient referrerClient;
    public final Ref.BooleanRef isDone;
    public final Continuation<String> continuation;

    public InstallReferrerListener(InstallReferrerClient client, Ref.BooleanRef isDone, Continuation<String> cont) {
        this.referrerClient = client;
        this.isDone = isDone;
        this.continuation = cont;
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // A disconnect before any result resumes with null; a disconnect after a result is
        // ignored.
        if (!this.isDone.element) {
            this.isDone.element = true;
            this.continuation.resumeWith(null);
        }
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        try {
            // OK resumes with the install_referrer string, and an unavailable service or
            // unsupported feature with null. Any other code, or a failure while reading the
            // string, resumes with null in finally.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                // Reading the referrer can throw; the catches below handle that, and finally then
                // resumes with null.
                String referrerUrl = this.referrerClient.getInstallReferrer().getInstallReferrer();

                if (!this.isDone.element) {
                    this.isDone.element = true;
                    this.continuation.resumeWith(referrerUrl);
                }
            } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE
                    || responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {

                if (!this.isDone.element) {
                    this.isDone.element = true;
                    this.continuation.resumeWith(null);
                }
            }

        }catch (DeadObjectException e) {
            // the referrer service is gone; nothing is reported
        } catch (Exception e) {
            // DeadObjectException is caught first, so it is not recorded; any other failure is
            // wrapped and sent to Crashlytics before finally resumes.
            Exception exception = new Exception("Install Referrer Caught Error", e);
            FirebaseCrashlytics.getInstance().recordException(exception);

        } finally {
            // Covers unhandled response codes and exceptions. When a branch above has already
            // resumed, isDone is set and nothing happens here.
            if (!this.isDone.element) {
                this.isDone.element = true;
                this.continuation.resumeWith(null);
            }
        }


    }
}
