/*
 * Shows a list of languages in a RecyclerView, one row each. Each row's text is the language name,
 * and a click reports that language to the selection listener.
 */
package survey

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilin.receiver.R

class LanguageAdapter(private val languages: List<Language>, private val context: Context, private val listener: LanguageSelectionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is created, so every holder is a LanguageViewHolder.
        val languageHolder = viewHolder as LanguageViewHolder
        val lang = languages[position]
        languageHolder.textView?.text = lang.name
        // A new listener is attached on every bind, so a recycled row reports the language now
        // shown in it, not an earlier one.
        languageHolder.textView?.setOnClickListener(LanguageClickListener(listener, lang))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false lets RecyclerView attach the row itself while still using the parent's
        // layout parameters.
        val itemView = LayoutInflater.from(context).inflate(R.layout.language, parent, false)
        return LanguageViewHolder(itemView)
    }
}
