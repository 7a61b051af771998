/*
 * Shows a hint dialog each time a touch ends on the view, with an OK button and a button for the
 * pro version that is handled by DialogClickListener.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import camera.DialogClickListener;
import com.bralator.photofinish.R;
import com.bralator.photofinish.view.sessionconfiguration.TabsFragment;
import util.DialogBuilder;

public final class TabsHintTouchListener implements View.OnTouchListener {

    public final TabsFragment tabsFragment;

    public TabsHintTouchListener(TabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            final DialogBuilder builder = new DialogBuilder(tabsFragment.configurationActivity);
            builder.setTitle(R.string.hint_title);
            builder.setMessage(R.string.pro_to_start_session);
            builder.setPositiveButton(R.string.ok, new DialogDismissButtonListener(4));
            builder.setNegativeButton(R.string.get_pro_no_dots, new DialogClickListener(tabsFragment, 7));
            builder.show();
        }
        // Returns false so the touch is not consumed and the view still handles it itself.
        return false;
    }
}
