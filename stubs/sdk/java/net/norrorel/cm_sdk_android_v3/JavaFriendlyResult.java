// Stand-in for the consent SDK v3 (net.norrorel.cm_sdk_android_v3): JavaFriendlyResult, a Kotlin
// Result handed to Java callers. Written in Java so that Java can call the constructor (Kotlin mangles
// constructors that take a Result).
package net.norrorel.cm_sdk_android_v3;

import kotlin.Result;

public final class JavaFriendlyResult<T> {
    private final Result<T> result;

    public JavaFriendlyResult(Result<T> result) {
        this.result = result;
    }
}
