/*
 * Holds a row's language_name text view, which is null when the row layout lacks that id.
 */
package survey

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyrilin.receiver.R

class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView? = itemView.findViewById(R.id.language_name)
}
