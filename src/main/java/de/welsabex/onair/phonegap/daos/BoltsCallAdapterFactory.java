/*
 * Lets Retrofit service methods return bolts.Task. For a parameterised Task return type, get hands
 * Retrofit an Adapter. That Adapter runs the call synchronously inside Task.call on the stored
 * executor. Its mWholeResponse flag is fixed once per method and chooses between handing back the
 * Response and unwrapping its body.
 */
package de.welsabex.onair.phonegap.daos;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import bolts.Task;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets Retrofit interfaces return bolts.Task. A Task&lt;Response&lt;T&gt;&gt; resolves with the
 * response whatever its status; a Task&lt;T&gt; resolves with the body of a 2xx response and
 * faults with HttpException otherwise. The calls run on the given executor.
 */
public final class BoltsCallAdapterFactory extends CallAdapter.Factory {

    private final Executor mExecutor;

    private BoltsCallAdapterFactory(Executor executor) {
        mExecutor = executor;
    }

    public static CallAdapter.Factory createWithExecutor(Executor executor) {
        return new BoltsCallAdapterFactory(executor);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the type, so it tries
        // the next one; a raw Task without a type argument is declined as well.
        if (getRawType(returnType) != Task.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Example: Task<Response<User>> gives an Adapter with body type User in whole-response
        // mode, and Task<User> gives User in body mode. A raw Task<Response> falls to the body
        // case with Response itself as the body type.
        if (getRawType(resultType) == Response.class && resultType instanceof ParameterizedType) {
            return new Adapter<>(getParameterUpperBound(0, (ParameterizedType) resultType), true, mExecutor);
        }
        return new Adapter<>(resultType, false, mExecutor);
    }

    private static final class Adapter<R> implements CallAdapter<R, Task<?>> {
        private final Type mResponseType;
        private final boolean mWholeResponse;
        private final Executor mExecutor;

        Adapter(Type responseType, boolean wholeResponse, Executor executor) {
            mResponseType = responseType;
            mWholeResponse = wholeResponse;
            mExecutor = executor;
        }

        @Override
        public Type responseType() {
            // Retrofit uses this type to choose the converter for the body.
            return mResponseType;
        }

        @Override
        public Task<?> adapt(final Call<R> call) {
            return Task.call(() -> {
                // execute blocks until the response arrives, which is why this runs on the
                // executor. An IOException thrown here faults the task.
                Response<R> response = call.execute();
                if (mWholeResponse) {
                    return response;
                }
                if (!response.isSuccessful()) {
                    // The HttpException carries the response, so the task's error still holds the
                    // status code and error body.
                    throw new HttpException(response);
                }
                // A 2xx response without content, such as 204, resolves with a null body.
                return response.body();
            }, mExecutor);
        }
    }
}
