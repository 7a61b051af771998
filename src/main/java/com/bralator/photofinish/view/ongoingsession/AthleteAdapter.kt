/*
 * Binds one row per athlete entry of a run. Each row has a collapsed line with the athlete and the
 * entry's split times, and a hidden list of the same times whose items open that detection in the
 * activity. Whether a row is open is kept in the entry, not the view, and ClickDispatcher handles
 * row clicks.
 */
package com.bralator.photofinish.view.ongoingsession

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core3.ClickDispatcher
import app.data.Detection
import app.firebase.FirebaseHolder
import com.bralator.photofinish.R

/** The athletes of a run with their times; a click opens a row to list its detections. */
class AthleteAdapter(
    private val activity: SessionActivity,
    @JvmField val entries: List<AthleteEntry>,
    @JvmField val detections: List<Detection>
) : RecyclerView.Adapter<AthleteAdapter.AthleteViewHolder>() {

    /** A row that knows whether it is opened. */
    class RowLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
        var expanded = false
    }

    inner class AthleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val listView = view as RowLayout
        val collapsedView: TextView = view.findViewById(R.id.textAthleteTimes)
        val expandedView: ListView = view.findViewById(R.id.detectionList)
    }

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AthleteViewHolder =
        AthleteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.run_athlete_item, parent, false))

    override fun onBindViewHolder(holder: AthleteViewHolder, position: Int) {
        val entry = entries[position]
        // Keeps the order of detections, not of detectionIds; an id with no matching detection is
        // skipped.
        val own = detections.filter { it.id in entry.detectionIds }
        val name = entry.athlete?.let { "${it.number} ${it.name}" } ?: ""
        // The name and times are joined by two spaces; an entry without an athlete starts with an
        // empty name, so the line begins with the spaces.
        holder.collapsedView.text = (listOf(name) + own.map { FirebaseHolder.formatTime(it.splitMillis) }).joinToString("  ")
        holder.expandedView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, own.map { FirebaseHolder.formatTime(it.splitMillis) })
        holder.expandedView.setOnItemClickListener { _, _, index, _ -> activity.showDetection(own[index]) }
        // Set from the entry on every bind, since a recycled row may still show another entry's
        // state.
        holder.listView.expanded = entry.expanded
        holder.expandedView.visibility = if (entry.expanded) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener(ClickDispatcher(9, this, holder))
    }
}
