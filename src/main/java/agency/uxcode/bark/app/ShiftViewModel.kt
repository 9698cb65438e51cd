package agency.uxcode.bark.app

import agency.uxcode.bark.outbox.OutboxPayload
import agency.uxcode.bark.shift.DutyPoint

/** Точка смены → шейп очереди outbox. */
internal fun DutyPoint.stored() = OutboxPayload.StoredPoint(lat, lon, accuracy_m, device_at)
