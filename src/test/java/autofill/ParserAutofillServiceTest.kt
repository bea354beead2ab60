/*
 * Checks that the manifest registers ParserAutofillService for the autofill service intent, behind
 * the bind permission. It then calls onFillRequest with a request built from the test screen. The
 * callback records only success.
 */
package autofill

import android.Manifest
import android.content.Intent
import android.os.CancellationSignal
import android.os.ICancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.FillCallback
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IFillCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParserAutofillServiceTest {
    @Test
    fun answersAFillRequestFromTheManifest() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        // resolveService returns null when no service matches, so !! fails the test at once.
        val info = packageManager.resolveService(Intent(AutofillService.SERVICE_INTERFACE), 0)!!.serviceInfo
        assertEquals(ParserAutofillService::class.java.name, info.name)
        // Android binds an autofill service only when it is guarded by this permission.
        assertEquals(Manifest.permission.BIND_AUTOFILL_SERVICE, info.permission)

        var answered = false
        val callback = object : IFillCallback.Stub() {
            // Cancellation and failure are ignored; only onSuccess sets the flag.
            override fun onCancellable(cancellation: ICancellationSignal?) {}
            override fun onSuccess(response: FillResponse?) { answered = true }
            override fun onFailure(requestId: Int, message: CharSequence?) {}
        }
        val (fields, structure) = screen()
        // Request id 1 matches the FillContext and FillCallback ids, and the focused id is the
        // EditText's.
        val request = FillRequest(1, arrayListOf(FillContext(1, structure, fields[0].autofillId)), emptyList(), null, 0, null, null)
        Robolectric.buildService(ParserAutofillService::class.java).create().get()
            .onFillRequest(request, CancellationSignal(), FillCallback(callback, 1))
        // The service answers with onSuccess(null), which still sets answered.
        assertTrue(answered)
    }
}
