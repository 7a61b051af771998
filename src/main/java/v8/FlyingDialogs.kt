package v8

import android.content.DialogInterface
import android.view.View
import android.widget.ScrollView
import com.bralator.photofinish.activity.FlyingActivity

/** The camera cannot be opened: the flying timer closes. */
class DialogClickListener(private val activity: FlyingActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = activity.finish()
}

/** The sync details of the flying timer open and close with a tap. */
class ScrollClickListener(private val scrollView: ScrollView, private val activity: FlyingActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        scrollView.visibility = if (scrollView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
