package app.scoring

import kotlin.math.max
import w2.ScoreKey
import w2.UpdateContext

/**
 * A basic implementation of the ScoreUpdater that aims to dynamically adjust the key scores based on
 * the count value.It uses a decay-based, adaptive scoring approach, meaning:
 *
 * Scores incrementally adapt over multiple update cycles, rather than jumping between extremes.
 * The decay factor ensures stability and prevents sudden score fluctuations.
 *
 *         Decay Factor ensures scores don’t jump too aggressively, preventing instant 0 or 1 extremes.
 *         Balances Learning & Forgetting Keys update gradually instead of suddenly changing values.
 *
 *
Lets say the user receives 5 messages with the key1
as below,C1 is the update context

k1 -> C1,C1,C1,C1,C1

Now assuming the score for key1 is 0 is the beginning,the calculation would be as below
after every decay cycle(msg received)

Cycle 1
5/3=1.666 > 0
key1 -> 0.9*0 + (1-0.9)*1 => 0.1
Cycle 2
key1 -> 0.9*0.1 + (1-0.9)*1 => 0.19
Cycle 3
key1 -> 0.9*0.19 + (1-0.9)*1 => 0.271
Cycle 4
key1 -> 0.9*0.271 + (1-0.9)*1 => 0.3439
Cycle 5
key1 -> 0.9*0.3439 + (1-0.9)*1 => 0.40951
Final Score after 5 messages:
key1 = 0.40951
 */
class DecayingScoreTracker : ScoreUpdater {
    override val scoreMap: MutableMap<ScoreKey, Double> = mutableMapOf()
    private val decayRate: Double = 0.9 // Previous value weight, Gradual Learning
    private val minScore:Double = 0.01// Scores below this are returned as 0
    // Subtracted from the scores of all other keys whenever a key is counted
    private val penalty :Double = 0.2
    // Divisor applied to the count before checking whether the key is present
    private val groupSize:Int = 3

    /**
     * Blends the old score with a 0/1 presence signal at weight 0.9, so a key seen every time
     * climbs toward 1: 0, 0.1, 0.19, 0.271, ... Any other key loses a flat 0.2 each time this key
     * is present, clamped at 0.
     */
    override fun updateScore(key: ScoreKey, context: UpdateContext):Double {
        val count=context.count
        // Any count of 1 or more gives a value above 0, so the divisor never changes presence. A
        // count of 0 or below gives 0.0 and the key only decays.
        val value=count.toDouble()/groupSize
        if (!scoreMap.containsKey(key)) scoreMap[key] = 0.0 // Default new keys to 0
        // 1.0 when the key is counted in this update, 0.0 otherwise
        val present = if (value > 0) 1.0 else 0.0
        val previousValue = scoreMap.getValue(key)
        val updatedScore = (decayRate * previousValue) + ((1-decayRate) * present)
        scoreMap[key] = updatedScore
        // Iterates over a filtered copy, so writing into scoreMap inside the loop does not modify
        // the map being iterated.
        val updatedOtherKeys= scoreMap.filterKeys { it!=key } // Penalize others
        updatedOtherKeys.forEach { item ->
           val tmpScore = item.value - penalty * present // Gradual decay
            scoreMap.put(item.key,max(tmpScore,0.0))
        }
        // Only the returned value is zeroed below 0.01. The stored score keeps the small value, so
        // later cycles build on it.
        return if (updatedScore<minScore) 0.0 else updatedScore
    }
}
