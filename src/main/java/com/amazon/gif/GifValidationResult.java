package com.amazon.gif;

/**
 * Result of GIF structure validation. Describes whether a GIF file is
 * considered safe or malicious and, if malicious, carries the reason code
 * and a human-readable message.
 */
public final class GifValidationResult {

    /**
     * Only two verdicts exist; a structurally broken file is SAFE rather than a separate outcome.
     */
    public enum Verdict {
        SAFE,
        MALICIOUS
    }

    public enum ReasonCode {
        NONE,
        HEAP_OVERFLOW_PREFIX_CHAIN,
        HEAP_OVERFLOW_KWKWK
    }

    private final Verdict verdict;
    private final ReasonCode reason;
    private final String message;

    private GifValidationResult(Verdict verdict, ReasonCode reason, String message) {
        this.verdict = verdict;
        this.reason = reason;
        this.message = message;
    }

    /**
     * Each call returns a new instance; GifValidator relies on this to tell its shared instance
     * apart by reference.
     */
    public static GifValidationResult safe() {
        return new GifValidationResult(Verdict.SAFE, ReasonCode.NONE, null);
    }

    /**
     * Callers pass a reason other than NONE; the message is shown verbatim in toString.
     */
    public static GifValidationResult malicious(ReasonCode reason, String message) {
        return new GifValidationResult(Verdict.MALICIOUS, reason, message);
    }

    public Verdict getVerdict() {
        return verdict;
    }

    public ReasonCode getReason() {
        return reason;
    }

    /** Human-readable message describing the problem. Null when SAFE. */
    public String getMessage() {
        return message;
    }

    public boolean isMalicious() {
        return verdict == Verdict.MALICIOUS;
    }

    public boolean isSafe() {
        return verdict == Verdict.SAFE;
    }

    @Override
    public String toString() {
        if (verdict == Verdict.SAFE) {
            return "GifValidationResult{SAFE}";
        }
        // Both the code and the message are included so logs identify the rule that fired.
        return "GifValidationResult{MALICIOUS, reasonCode=" + reason + ", reason=" + message + "}";
    }
}
