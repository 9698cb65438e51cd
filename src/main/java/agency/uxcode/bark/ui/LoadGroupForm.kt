package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NewGroupModel

/** Загрузить данные формы новой группы. */
suspend fun loadGroupForm(model: NewGroupModel) {
    // This only loads. The form is neither cleared nor reset here.
    model.load()
}
