package deletion

import android.content.DialogInterface
import app.core3.AthleteRepository
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment

/** Kind 1: the confirmed deletion of an athlete in the chooser: gone from the athletes and the list. */
class DeleteAthleteClickListener(
    private val adapter: ChooseAthletesFragment.AthleteAdapter,
    private val holder: ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder,
    private val fragment: ChooseAthletesFragment,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val position = holder.adapterPosition
        AthleteRepository.deleteAthlete(adapter.items[position].athlete, fragment.requireActivity())
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)
        fragment.onSelectionChanged()
    }
}
