package app.core3;

import android.os.Bundle;
import android.os.DeadObjectException;

/**
 * The continuation is resumed at most once, because isDone is checked and set before every resume
 * in either callback.
 */
public final class InstallReferrerListener implements c2.b_2 {
    public final a2.c_2 referrerClient;
    public final fa.u_2 isDone;
    public final w9.d_2<String> continuation;

    public InstallReferrerListener(c2.a_2 client, fa.u_2 isDone, w9.h_2 cont) {
        this.referrerClient = client;
        this.isDone = isDone;
        this.continuation = cont;
    }

    @Override
    public final void b() {
        if (!this.isDone.a) {
            this.isDone.a = true;
            this.continuation.resumeWith(null);
        }
    }

    @Override
    public final void a(int responseCode) {
        w9.d_2<String> di = continuation;
        try {
            // Code 0 resumes with the install_referrer string, and codes 1 and 2 with null. Other
            // codes resume nothing here.
            if (responseCode == 0) {
                Bundle response = (Bundle) this.referrerClient.v().b;
                String referrerUrl = response.getString("install_referrer");

                if (!this.isDone.a) {
                    this.isDone.a = true;
                    di.resumeWith(referrerUrl);
                }
            } else if (responseCode == 1 || responseCode == 2) {

                if (!this.isDone.a) {
                    this.isDone.a = true;
                    di.resumeWith(null);
                }
            }

        }catch (DeadObjectException e) {
            // the referrer service is gone; nothing is reported
        } catch (Exception e) {
            Exception exception = new Exception("Install Referrer Caught Error", e);
            y5.e crashlytics = y5.e.a();
            crashlytics.b(exception);

        }


    }
}
