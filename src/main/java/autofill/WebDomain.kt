package autofill

/**
 * A web domain found on a node; the scheme is null below API 28.
 */
data class WebDomain(val scheme: String?, val domain: String)
