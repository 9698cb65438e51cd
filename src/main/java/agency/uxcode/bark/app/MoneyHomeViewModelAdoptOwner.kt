package agency.uxcode.bark.app

import agency.uxcode.bark.money.DeviceStorage

/** Привязать хранилище устройства к владельцу, если он известен. */
internal suspend fun MoneyHomeViewModel.adoptOwner(owner: String?) {
    // With an unknown owner nothing is adopted, and storage stays as it is.
    if (owner != null) DeviceStorage.adopt(dao, owner, attachmentsDir)
}
