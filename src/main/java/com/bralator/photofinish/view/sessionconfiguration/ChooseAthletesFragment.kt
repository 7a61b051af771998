/*
 * Lets the user choose athletes and sets how many times each is chosen. onCreateView builds one
 * AthleteWithCount per athlete in AthleteRepository; its count is how often that athlete appears
 * in preselected. The adapter draws each row from that count. The row, spinner, delete and edit
 * listeners change the same shared list. onSelectionChanged then keeps the confirm button enabled
 * only while some count is above zero. The opener sets preselected, multiSelect, showSpinner and
 * onAthletesSelected before the view is created, because onCreateView and binding read them.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.AthleteRepository
import app.core3.ClickDispatcher
import app.listeners.AddAthleteMenuListener
import app.listeners.AthleteRowClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.model.Athlete
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView

/**
 * Picks athletes for a run, over the configuration screen: one athlete, several, or several each
 * with a number of runs. Athletes can be added, edited and deleted here too.
 */
class ChooseAthletesFragment : SessionConfigurationFragment() {
    /** An athlete and how often they are chosen. */
    class AthleteWithCount(@JvmField val athlete: Athlete, @JvmField var count: Int)

    /** Every athlete with its count: the adapter's items. */
    @JvmField
    val selectableAthletes = ArrayList<AthleteWithCount>()

    /**
     * Shows the checkboxes and the confirm button.
     */
    @JvmField
    var multiSelect = false

    /**
     * Shows the count spinner on rows whose count is above zero.
     */
    @JvmField
    var showSpinner = false

    /** The athletes chosen beforehand. */
    var preselected: List<Athlete> = emptyList()

    /**
     * Set by the opener; empty by default.
     */
    @JvmField
    var onAthletesSelected: (List<Athlete>) -> Unit = {}

    lateinit var athletesAdapter: AthleteAdapter
    private lateinit var confirmButton: View

    /**
     * items is the same list object as selectableAthletes, so changes made through either one are
     * seen by both.
     */
    inner class AthleteAdapter(@JvmField val items: MutableList<AthleteWithCount>) : RecyclerView.Adapter<AthleteAdapter.AthleteViewHolder>() {
        inner class AthleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            @JvmField val card: MaterialCardView = view.findViewById(R.id.cardView)
            @JvmField val spinner: SpinnerDialogView = view.findViewById(R.id.countSpinner)
            @JvmField val countLayout: View = view.findViewById(R.id.countLayout)
            @JvmField val selectionCheckBox: CheckBox = view.findViewById(R.id.selectionCheckBox)
            val title: TextView = view.findViewById(R.id.textTitle)
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AthleteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.choose_athlete_item, parent, false))

        override fun onBindViewHolder(holder: AthleteViewHolder, position: Int) {
            val item = items[position]
            holder.title.text = "${item.athlete.number} ${item.athlete.name}"
            // A row counts as chosen whenever its count is above zero; the card and the checkbox
            // follow that same rule.
            holder.card.isChecked = item.count > 0
            holder.selectionCheckBox.isChecked = item.count > 0
            holder.selectionCheckBox.visibility = if (multiSelect) View.VISIBLE else View.GONE
            holder.countLayout.visibility = if (showSpinner && item.count > 0) View.VISIBLE else View.GONE
            // No athlete can be chosen more than 20 times per run.
            holder.spinner.max = 20
            // The listener is emptied before the value is set, so setting the value cannot reach a
            // listener left over from the row this recycled holder showed before.
            holder.spinner.onValueChanged = {}
            holder.spinner.value = item.count
            holder.spinner.valueView.text = item.count.toString()
            // Attached only after the value is in place, so from here on only the user's changes
            // reach it.
            holder.spinner.onValueChanged = { AthleteQuantityChangeListener(holder, this, this@ChooseAthletesFragment).invoke(it) }
            holder.itemView.setOnClickListener(AthleteRowClickListener(holder, this, this@ChooseAthletesFragment))
            // Delete and edit use the same listener class, told apart by its last argument.
            holder.itemView.findViewById<View>(R.id.deleteButton).setOnClickListener(AthleteRowClickListener(this@ChooseAthletesFragment, this, holder, 0))
            holder.itemView.findViewById<View>(R.id.editButton).setOnClickListener(AthleteRowClickListener(this@ChooseAthletesFragment, this, holder, 1))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_choose_athletes, container, false)
        // Cleared first so that a recreated view does not list the athletes twice.
        selectableAthletes.clear()
        // Entries of the repository that are not an Athlete, nulls included, are skipped.
        for (athlete in AthleteRepository.athletes.filterIsInstance<Athlete>()) {
            // Matches by id: an athlete whose id appears twice in preselected starts with a count
            // of 2.
            selectableAthletes += AthleteWithCount(athlete, preselected.count { it.id == athlete.id })
        }
        athletesAdapter = AthleteAdapter(selectableAthletes)
        view.findViewById<RecyclerView>(R.id.athleteList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = athletesAdapter
        }
        val instructions = view.findViewById<TextView>(R.id.textViewNoAthletesInstructions)
        val noAthletes = view.findViewById<TextView>(R.id.textViewNoAthletes)
        // Both the "no athletes" text and the instructions show only when there are no athletes at
        // all.
        val empty = if (selectableAthletes.isEmpty()) View.VISIBLE else View.GONE
        instructions.visibility = empty
        noAthletes.visibility = empty
        view.findViewById<MaterialToolbar>(R.id.chooserToolbar).menu.findItem(R.id.action_add_athlete)
            .setOnMenuItemClickListener(AddAthleteMenuListener(this, requireActivity(), instructions, noAthletes))
        confirmButton = view.findViewById(R.id.buttonConfirmAthletes)
        confirmButton.setOnClickListener(ClickDispatcher(12, requireActivity(), this))
        confirmButton.visibility = if (multiSelect) View.VISIBLE else View.GONE
        // Sets the button's first state; with nothing preselected, it starts disabled.
        onSelectionChanged()
        return view
    }

    /** The confirm button is offered once something is chosen. */
    fun onSelectionChanged() {
        // Counts of [0, 2, 0] enable the button; all zeros disable it.
        confirmButton.isEnabled = selectableAthletes.any { it.count > 0 }
    }

    override fun getFragmentName(): String = "ChooseAthletesFragment"
}
