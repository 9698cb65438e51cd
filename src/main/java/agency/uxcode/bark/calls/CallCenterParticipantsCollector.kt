/*
 * Writes each participant list a flow emits into the center's participants property, replacing the
 * previous list.
 */
package agency.uxcode.bark.calls

import kotlinx.coroutines.flow.FlowCollector

private class CallCenterParticipantsCollector(
    private val center: CallCenter,
) : FlowCollector<List<CallParticipant>> {
    override suspend fun emit(value: List<CallParticipant>) {
        center.participants = value
    }
}
