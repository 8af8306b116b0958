package de.evlator.httpx

object HttpClientExperiments {
    /** Makes every [HttpClientJsonReaderTask] re-throw its JSON errors by default. */
    var alwaysThrowJsonError: Boolean = false
}
