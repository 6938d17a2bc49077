/*
 * Gives each thread its own lazily created java.util.Random through a ThreadLocal, so threads
 * never share a generator.
 */
package app.random

import java.util.Random

class RandomProvider : RandomProviderBase() {

    override val random: Random
        get() = implStorage.get()

    private val implStorage = RandomThreadLocal()

    private class RandomThreadLocal : ThreadLocal<Random>() {
        protected override fun initialValue(): Random? {
            return Random()
        }
    }
}
