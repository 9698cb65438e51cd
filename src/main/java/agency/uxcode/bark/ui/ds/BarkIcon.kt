/*
 * Maps each icon name to an Android drawable resource id, held in res and taken from the generated
 * R class. Entries are grouped under headings, and many come in pairs where a Filled or Off
 * variant shares a stem with its base icon. The set is closed, so a new icon means a new entry
 * pointing at its drawable.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R

/** Icon vocabulary: each entry maps to its drawable resource. */
enum class BarkIcon(val res: Int) {
    // Objects
    Wallet(R.drawable.ic_wallet), WalletFilled(R.drawable.ic_wallet_fill),
    Cash(R.drawable.ic_cash), Coins(R.drawable.ic_coins),
    Issue(R.drawable.ic_issue), Handover(R.drawable.ic_handover),
    /**
     * Report and ReportFilled point at the camera drawables, so the entry name and the resource
     * stem differ.
     */
    Report(R.drawable.ic_camera), ReportFilled(R.drawable.ic_camera_fill),
    Photo(R.drawable.ic_photo), Attach(R.drawable.ic_attach), Upload(R.drawable.ic_upload),

    // State
    Done(R.drawable.ic_check), DoneDouble(R.drawable.ic_check_double),
    /**
     * Cancel uses the close drawable, another case where name and stem differ.
     */
    Cancel(R.drawable.ic_close),
    Warning(R.drawable.ic_warning), WarningFilled(R.drawable.ic_warning_fill),
    Error(R.drawable.ic_error), ErrorFilled(R.drawable.ic_error_fill),
    Info(R.drawable.ic_info), InfoFilled(R.drawable.ic_info_fill),
    Question(R.drawable.ic_question),
    Time(R.drawable.ic_time), Retry(R.drawable.ic_retry),
    Offline(R.drawable.ic_offline), Loading(R.drawable.ic_loading),

    // Control
    ChevronRight(R.drawable.ic_chevron_right), ChevronLeft(R.drawable.ic_chevron_left),
    ChevronDown(R.drawable.ic_chevron_down), ChevronUp(R.drawable.ic_chevron_up),
    More(R.drawable.ic_more),
    /**
     * Add maps to the plus drawable and Remove to the delete drawable.
     */
    Add(R.drawable.ic_plus), Search(R.drawable.ic_search),
    Calendar(R.drawable.ic_calendar), Edit(R.drawable.ic_edit),
    Remove(R.drawable.ic_delete),
    Send(R.drawable.ic_send),

    // Navigation / domain
    User(R.drawable.ic_user), UserFilled(R.drawable.ic_user_fill),
    Group(R.drawable.ic_group),
    Home(R.drawable.ic_home), HomeFilled(R.drawable.ic_home_fill),
    Shift(R.drawable.ic_shift), ShiftFilled(R.drawable.ic_shift_fill),
    Place(R.drawable.ic_place),

    // Call
    Phone(R.drawable.ic_phone), Mic(R.drawable.ic_mic), Play(R.drawable.ic_play), Pause(R.drawable.ic_pause),
    VideoCall(R.drawable.ic_call_video), VideoCallOff(R.drawable.ic_call_video_off),
    MicOff(R.drawable.ic_mic_off), Speaker(R.drawable.ic_speaker),

    /**
     * Chat and ChatFilled sit under the Call heading.
     */
    Chat(R.drawable.ic_chat), ChatFilled(R.drawable.ic_chat_fill),

    // Chrome / settings
    Notification(R.drawable.ic_notification), NotificationOff(R.drawable.ic_notification_off),
    Settings(R.drawable.ic_settings), Logout(R.drawable.ic_logout),
    Lock(R.drawable.ic_lock), Eye(R.drawable.ic_eye), EyeOff(R.drawable.ic_eye_off),
    Flashlight(R.drawable.ic_flashlight),
}
