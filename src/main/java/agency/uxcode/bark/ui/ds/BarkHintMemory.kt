package agency.uxcode.bark.ui.ds

/** Память «уже показана» по кодам хинтов. */
interface BarkHintMemory {
    /** Коды уже показанных хинтов. */
    suspend fun seen(): Set<String>

    /**
     * Stores a code so that later seen() calls include it.
     */
    suspend fun remember(code: String)
}
