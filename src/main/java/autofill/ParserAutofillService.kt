/*
 * Answers every fill request by parsing only the newest screen and logging the parser's text form.
 * It then replies with no response. Save requests are acknowledged without storing anything.
 */
package autofill

import android.annotation.TargetApi
import android.os.Build
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest

/**
 * The autofill service that Android binds; it parses the latest screen of each fill request and
 * logs what it found. It holds no credentials, so it offers none.
 */
@TargetApi(Build.VERSION_CODES.O)
class ParserAutofillService : AutofillService() {
    override fun onFillRequest(request: FillRequest, cancellationSignal: CancellationSignal, callback: FillCallback) {
        // fillContexts holds one entry per screen of the session, oldest first, so last() is the
        // screen being filled now.
        val parser = AssistStructureParser(request.fillContexts.last().structure)
        ParserLogHolder.logger.info { "Parsed fill request: $parser" }
        // A null response tells Android there is nothing to offer for this request.
        callback.onSuccess(null)
    }

    override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {
        callback.onSuccess()
    }
}
