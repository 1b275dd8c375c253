package app.util;

public final class ResultKt {
    /**
     * Wraps the exception as a failed result value.
     */
    public static final Object createFailure(Throwable exception) {
        // Read back with Result.isFailure and Result.exceptionOrNull.
        return new Result.Failure(exception);
    }
}
