/*
 * Pairs each empty-state screen with its illustration drawable and, optionally, an animation;
 * entries without one keep motion null.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R

/**
 * Иллюстрация на экране, которому нечего показывать, с необязательной анимацией.
 */
enum class BarkEmptyArt(val res: Int, val motion: BarkEmptyMotion? = null) {
    Balance(R.drawable.img_empty_balance, BarkEmptyMotion.Money),

    /**
     * Operations and Requests share the Claims motion.
     */
    Operations(R.drawable.img_empty_operations, BarkEmptyMotion.Claims),

    Requests(R.drawable.img_empty_requests, BarkEmptyMotion.Claims),

    Handover(R.drawable.img_empty_handover),

    Period(R.drawable.img_empty_period),

    Expenses(R.drawable.img_empty_expenses),

    /**
     * Chats and Chat share the Chat motion but use different drawables.
     */
    Chats(R.drawable.img_empty_chats, BarkEmptyMotion.Chat),

    Chat(R.drawable.img_empty_chat, BarkEmptyMotion.Chat),

    Assistant(R.drawable.img_empty_assistant),

    People(R.drawable.img_empty_people, BarkEmptyMotion.People),
}
