/*
 * A no-argument Kotlin function object that redraws the whole split list through its adapter. Any
 * exception from that call is swallowed, and it always returns Unit.
 */
package app.ui.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplitRefreshAction extends Lambda implements Function0 {

    public final SplitListAdapter adapter;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {

        try {
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
        return Unit.INSTANCE;
    }

        public SplitRefreshAction(SplitListAdapter splitListAdapter) {
        super(0);
        this.adapter = splitListAdapter;
    }
}
