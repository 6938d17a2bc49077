package app.conference.speakers

/**
 * What a speaker tile asks of the call screen: tap to enlarge (canPin, pin), leave full screen
 * (unpinTile), long press for the options (canShowOptions), hide them (onTileClicked) and the pin
 * and unpin buttons (onTileClick).
 */
interface SpeakerTileController {
    /**
     * index identifies the tile in every call; canPin is asked before pin.
     */
    fun canPin(index: Int): Boolean
    fun pin(index: Int)
    fun unpinTile(index: Int)
    fun canShowOptions(index: Int): Boolean
    fun onTileClicked()
    fun onTileClick(index: Int, isUnpinned: Boolean)
}
