package app.errorui

import android.widget.TextView
import kotlinx.coroutines.delay

/**
 * Simulates a typewriter effect by appending characters one by one.
 * @param fullText The complete text to display.
 * @param delayMs Milliseconds between each character.
 */
suspend fun typeWrite(fullText: String, delayMs: Long, textView: TextView) {
    // Waits before each character, so n characters take about n × delayMs; empty text returns at
    // once.
    for (i in fullText.indices) {
        delay(delayMs)
        // Sets the whole prefix each step and must run on the UI thread.
        textView.text = fullText.take(i + 1)
    }
}
