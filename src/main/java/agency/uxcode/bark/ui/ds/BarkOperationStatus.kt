package agency.uxcode.bark.ui.ds

/** Operation states, each with a display title and tone. */
enum class BarkOperationStatus(val title: String, val tone: Bark.Tone) {
    Accepted("принято", Bark.Tone.Success),
    AtFinance("у финотдела", Bark.Tone.Information),
    Sending("отправляется", Bark.Tone.Faded),
    InTransit("в пути", Bark.Tone.Away),
    Rejected("отклонено", Bark.Tone.Error),
    /**
     * Returned and Draft share the Warning tone, so tone alone does not tell them apart.
     */
    Returned("вернули вам", Bark.Tone.Warning),
    Draft("ждёт вас", Bark.Tone.Warning),
}
