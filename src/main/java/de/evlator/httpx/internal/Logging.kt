package de.evlator.httpx.internal

import android.util.Log
import de.evlator.httpx.HttpClientTask
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * Logs a message with an associated exception with the [logLevel] and [logTag] only if the
 * minimum [allowedLogLevel] is lower or equal to the [logLevel].
 */
private inline fun logPrintln(
    allowedLogLevel: Int,
    logLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    // Android levels rise with severity (VERBOSE 2 up to ERROR 6), so a lower allowed level lets
    // more through: allowed DEBUG (3) passes WARN (5) but drops VERBOSE (2).
    if (allowedLogLevel <= logLevel) {
        if (exception != null)
            // msg is only invoked once the level check passes, so a filtered call never builds its
            // message string.
            Log.println(logLevel, logTag, msg() + "\n" + exception.getStackTraceString())
        else
            Log.println(logLevel, logTag, msg())
    }
}

/**
 * Logs a message with an associated exception with the [logLevel] and [logTag] only if the
 * minimum [allowedLogLevel] is lower or equal to the [logLevel] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 */
private inline fun checkedLogPrintln(
    allowedLogLevel: Int,
    logLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    // Abort if the log level is below the allowed minimum and the tag is not loggable at this level
    var allowedUpperMinLogLevel = allowedLogLevel
    // Only the combination returns early. A tag made loggable at this level through Log.isLoggable
    // overrides a higher allowedLogLevel, and an allowedLogLevel at or below logLevel logs
    // whatever the tag setting is.
    if (allowedUpperMinLogLevel > logLevel && !Log.isLoggable(logTag, logLevel))
        return

    // Adjust minimum level according to if logging is loggable
    allowedUpperMinLogLevel = minOf(allowedUpperMinLogLevel, logLevel)

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf {
        // Stack traces follow the DEBUG threshold rather than logLevel. Example: allowed WARN (5),
        // logLevel INFO (4), tag loggable at INFO but not at DEBUG: the minimum becomes 4, the
        // message is written and the trace is dropped.
        allowedUpperMinLogLevel <= Log.DEBUG || Log.isLoggable(logTag, Log.DEBUG)
    }

    // Do logging
    if (allowedUpperMinLogLevel <= logLevel) {
        // After the minOf step the minimum never exceeds logLevel, so every call that passes the
        // early return is written.
        if (exceptionToLog != null)
            Log.println(logLevel, logTag, msg() + "\n" + exceptionToLog.getStackTraceString())
        else
            Log.println(logLevel, logTag, msg())
    }
}

/**
 * Logs a message with the [logLevel] using the log tag and minimum log level of the [task].
 */
private inline fun uncheckedLogPrintln(
    logLevel: Int,
    task: HttpClientTask,
    exception: Throwable?,
    msg: () -> String,
) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    // Only task.logLevel decides here; Log.isLoggable is never consulted, so the tag's system log
    // setting neither adds nor removes output.
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= logLevel) {
        // msg is invoked at most once and only when the level passes, which is what the
        // AT_MOST_ONCE contracts of the public overloads rely on.
        if (exceptionToLog != null)
            Log.println(logLevel, logTag, msg() + "\n" + exceptionToLog.getStackTraceString())
        else
            Log.println(logLevel, logTag, msg())
    }
}

/**
 * Logs the exception message prefixed with the task id with the [logLevel] using the log tag and
 * minimum log level of the [task].
 */
private fun uncheckedLogPrintln(
    logLevel: Int,
    task: HttpClientTask,
    exception: Throwable?,
) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    // Without a msg lambda the text is the task id in brackets followed by the exception message.
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= logLevel) {
        if (exceptionToLog != null)
            // A null exception or a null message yields the bracketed id followed by a space and
            // nothing else. Otherwise a call yields text such as "[7] timeout", followed by a
            // newline and the trace when task.logLevel is DEBUG or lower.
            Log.println(logLevel, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(logLevel, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * @return the stack trace as a string.
 */
internal fun Throwable.getStackTraceString(): String = StringWriter()
    .apply { PrintWriter(this).let { writer -> printStackTrace(writer); writer.flush() } }
    .toString()

/**
 * Logs a message with an associated exception with the log level [Log.ERROR] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.ERROR]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
public fun logError(task: HttpClientTask, exception: Throwable? = null) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    // Same rules as the msg-based task overload: no Log.isLoggable check, and traces only when
    // task.logLevel is at most DEBUG.
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= Log.ERROR) {
        if (exceptionToLog != null)
            // Example: task.logLevel INFO (4) writes the id and message at ERROR without a trace,
            // because 4 is above DEBUG (3).
            Log.println(Log.ERROR, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(Log.ERROR, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * Logs a message with an associated exception with the log level [Log.ERROR] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.ERROR]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
@OptIn(ExperimentalContracts::class)
public fun logError(
    task: HttpClientTask,
    exception: Throwable? = null,
    msg: () -> String,
) {
    // The contract must stay the first statement. AT_MOST_ONCE lets callers assign vals or rely on
    // smart casts inside msg, and matches msg being skipped when the level is filtered.
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    // Filtering uses task.logLevel only, exactly as in the exception-only task overload.
    uncheckedLogPrintln(Log.ERROR, task, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.ERROR] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.ERROR] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
public fun logError(allowedLogLevel: Int, logTag: String, exception: Throwable? = null) {
    // The message falls back to the exception message, or to an empty string when the exception or
    // its message is null, so an entry can be blank apart from a trace.
    checkedLogPrintln(allowedLogLevel, Log.ERROR, logTag, exception) { exception?.message ?: "" }
}

/**
 * Logs a message with an associated exception with the log level [Log.ERROR] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.ERROR] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
@OptIn(ExperimentalContracts::class)
public fun logError(
    allowedLogLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    // With ERROR as the level, any allowedLogLevel up to ERROR (6) logs; above that, only a tag
    // loggable at ERROR lets the call through.
    checkedLogPrintln(allowedLogLevel, Log.ERROR, logTag, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.WARN] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.WARN]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
public fun logWarning(task: HttpClientTask, exception: Throwable? = null) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= Log.WARN) {
        if (exceptionToLog != null)
            // Example: task.logLevel INFO (4) passes WARN (5) but omits the trace; with DEBUG (3)
            // the trace is appended.
            Log.println(Log.WARN, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(Log.WARN, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * Logs a message with an associated exception with the log level [Log.WARN] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.WARN]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
@OptIn(ExperimentalContracts::class)
public fun logWarning(
    task: HttpClientTask,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    uncheckedLogPrintln(Log.WARN, task, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.WARN] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.WARN] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
public fun logWarning(allowedLogLevel: Int, logTag: String, exception: Throwable? = null) {
    // Same fallback as the error variant: a null exception writes an empty WARN message when the
    // level passes.
    checkedLogPrintln(allowedLogLevel, Log.WARN, logTag, exception) { exception?.message ?: "" }
}

/**
 * Logs a message with an associated exception with the log level [Log.WARN] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.WARN] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
@OptIn(ExperimentalContracts::class)
public fun logWarning(
    allowedLogLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    checkedLogPrintln(allowedLogLevel, Log.WARN, logTag, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.INFO] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.INFO]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
public fun logInfo(task: HttpClientTask, exception: Throwable? = null) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= Log.INFO) {
        if (exceptionToLog != null)
            // Example: task.logLevel WARN (5) writes nothing here, since INFO (4) is below it.
            Log.println(Log.INFO, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(Log.INFO, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * Logs a message with an associated exception with the log level [Log.INFO] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.INFO]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
@OptIn(ExperimentalContracts::class)
public fun logInfo(
    task: HttpClientTask,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    uncheckedLogPrintln(Log.INFO, task, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.INFO] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.INFO] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
public fun logInfo(allowedLogLevel: Int, logTag: String, exception: Throwable? = null) {
    checkedLogPrintln(allowedLogLevel, Log.INFO, logTag, exception) { exception?.message ?: "" }
}

/**
 * Logs a message with an associated exception with the log level [Log.INFO] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.INFO] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
@OptIn(ExperimentalContracts::class)
public fun logInfo(
    allowedLogLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    checkedLogPrintln(allowedLogLevel, Log.INFO, logTag, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.DEBUG] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.DEBUG]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
public fun logDebug(task: HttpClientTask, exception: Throwable? = null) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= Log.DEBUG) {
        if (exceptionToLog != null)
            // Reaching this branch requires task.logLevel at most DEBUG, which is also the trace
            // threshold, so a given exception always carries its trace here.
            Log.println(Log.DEBUG, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(Log.DEBUG, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * Logs a message with an associated exception with the log level [Log.DEBUG] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.DEBUG]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
@OptIn(ExperimentalContracts::class)
public fun logDebug(
    task: HttpClientTask,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    uncheckedLogPrintln(Log.DEBUG, task, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.DEBUG] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.DEBUG] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
public fun logDebug(allowedLogLevel: Int, logTag: String, exception: Throwable? = null) {
    // When this logs, the minimum after minOf is at most DEBUG (3), so a given exception always
    // carries its trace regardless of the tag's DEBUG setting.
    checkedLogPrintln(allowedLogLevel, Log.DEBUG, logTag, exception) { exception?.message ?: "" }
}

/**
 * Logs a message with an associated exception with the log level [Log.DEBUG] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.DEBUG] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
@OptIn(ExperimentalContracts::class)
public fun logDebug(
    allowedLogLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    checkedLogPrintln(allowedLogLevel, Log.DEBUG, logTag, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.VERBOSE] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.VERBOSE]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
public fun logVerbose(task: HttpClientTask, exception: Throwable? = null) {
    // Extract logging information
    val allowedUpperMinLogLevel = task.logLevel
    val logTag = task.logTag

    // Check if stacktrace needs to be logged
    val exceptionToLog = exception?.takeIf { task.logLevel <= Log.DEBUG }

    // Do logging
    if (allowedUpperMinLogLevel <= Log.VERBOSE) {
        if (exceptionToLog != null)
            // With task.logLevel DEBUG (3) nothing is written, since VERBOSE (2) is below it; only
            // VERBOSE or lower reaches here, where the trace is always included.
            Log.println(Log.VERBOSE, logTag, "[${task.id}] ${exception?.message ?: ""}\n${exceptionToLog.getStackTraceString()}")
        else
            Log.println(Log.VERBOSE, logTag, "[${task.id}] ${exception?.message ?: ""}")
    }
}

/**
 * Logs a message with an associated exception with the log level [Log.VERBOSE] and according [HttpClientTask.logTag]
 * only if the minimum [HttpClientTask.logLevel] of the [HttpClientTask] is lower or equal to
 * [Log.VERBOSE]. If exception stacktraces shall be printed is checked with the minimum log level
 * set in the [HttpClientTask].
 */
@OptIn(ExperimentalContracts::class)
public fun logVerbose(
    task: HttpClientTask,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    uncheckedLogPrintln(Log.VERBOSE, task, exception, msg)
}

/**
 * Logs a message with an associated exception with the log level [Log.VERBOSE] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.VERBOSE] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
public fun logVerbose(allowedLogLevel: Int, logTag: String, exception: Throwable? = null) {
    // When this logs, the minimum after minOf is at most VERBOSE (2), below DEBUG, so a given
    // exception always carries its trace. Any allowedLogLevel above VERBOSE needs the tag loggable
    // at VERBOSE.
    checkedLogPrintln(allowedLogLevel, Log.VERBOSE, logTag, exception) { exception?.message ?: "" }
}

/**
 * Logs a message with an associated exception with the log level [Log.VERBOSE] and the given [logTag]
 * only if the given [allowedLogLevel] is lower or equal to [Log.VERBOSE] and the log level is loggable (see method
 * [android.util.Log.isLoggable]).
 * If exception stacktraces shall be printed is checked with the [Log.DEBUG] and [logTag] log level.
 */
@OptIn(ExperimentalContracts::class)
public fun logVerbose(
    allowedLogLevel: Int,
    logTag: String,
    exception: Throwable? = null,
    msg: () -> String,
) {
    contract {
        callsInPlace(msg, InvocationKind.AT_MOST_ONCE)
    }
    checkedLogPrintln(allowedLogLevel, Log.VERBOSE, logTag, exception, msg)
}
