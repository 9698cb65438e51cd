package agency.uxcode.bark.calls

import kotlinx.coroutines.flow.Flow

/** Медиадвижок звонка. */
interface CallMediaEngine {
  /** Текущий список участников звонка. */
  val participants: Flow<List<CallParticipant>>

  /** Подключается к комнате звонка. */
  suspend fun join(url: String, room: String, token: String, video: Boolean)

  /** Покидает звонок. */
  suspend fun leave()

  /** Включает или выключает микрофон. */
  suspend fun setMicrophone(on: Boolean)

  /** Включает или выключает камеру. */
  suspend fun setCamera(on: Boolean)

  /** Включает или выключает громкую связь. */
  suspend fun setLoudspeaker(on: Boolean)
}
