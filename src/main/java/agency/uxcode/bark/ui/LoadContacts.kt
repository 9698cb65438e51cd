/*
 * Thin suspend wrapper that has the contacts model load its list.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ContactsModel

/** Загрузить список контактов. */
suspend fun loadContacts(model: ContactsModel) {
    model.load()
}
