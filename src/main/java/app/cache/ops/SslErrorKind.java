package app.cache.ops;

/** The other side's names of the SSL errors, in its order. */
public enum SslErrorKind { DATE_INVALID, EXPIRED, ID_MISMATCH, INVALID, NOT_YET_VALID, UNTRUSTED, UNKNOWN }
